/*
 * Starts MainActivity under Robolectric, prints what came up and checks the default state. The
 * application must be SsdApplication, with two tabs that each show the same four seeded favorites,
 * and one visible banner view.
 */
package com.velvarix.MultitaskingSplitScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvarix.MultitaskingSplitScreen.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 1, and the README's start command: launches the app and prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsTwoTabsWithSeededFavoritesAndABanner() throws Exception {
        MainActivity activity = TestApp.start().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof SsdApplication);

        TextView tabNumber = activity.findViewById(R.id.tab_number);
        LinearLayout tabs = activity.findViewById(R.id.container_for_tabs);
        LinearLayout banner = activity.findViewById(R.id.banner_container);
        // The output is printed before any assertion, so it appears even when a check fails.
        System.out.println("Started " + activity.getClass().getSimpleName() + " under "
                + RuntimeEnvironment.getApplication().getClass().getSimpleName()
                + ": tab_number " + tabNumber.getText() + ", " + tabs.getChildCount() + " tabs, banner views " + banner.getChildCount());

        assertEquals("2", tabNumber.getText().toString());
        assertEquals(2, tabs.getChildCount());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            GridView grid = tabs.getChildAt(i).findViewById(R.id.grid_view);
            List<String> names = new ArrayList<>();
            // Favorites are read through the grid's adapter rather than its child views, so no
            // layout pass is needed.
            for (int j = 0; j < grid.getAdapter().getCount(); j++) names.add((String) grid.getAdapter().getItem(j));
            System.out.println("Tab " + i + " favorites: " + names);
            assertEquals(List.of("Youtube", "Twitter", "Facebook", "Instagram"), names);
        }
        // The static banner is visible because the app starts without a subscription.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.static_banner).getVisibility());
        assertEquals(1, banner.getChildCount());
    }
}
