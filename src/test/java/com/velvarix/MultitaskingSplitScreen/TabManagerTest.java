/*
 * Robolectric tests for the tab manager screen. Each test starts with two loaded pages (cats in
 * tab 0, dogs in tab 1), opens the manager with the tab counter, and acts on its RecyclerView
 * rows: close, move and add. It then confirms with Done or discards with back, and checks the tab
 * container, counter text, WebView URLs, status bar colour and stored tabs. Row changes reach the
 * tabs and storage only on Done; back leaves them as they were.
 */
package com.velvarix.MultitaskingSplitScreen;

import static com.velvarix.MultitaskingSplitScreen.TestApp.click;
import static com.velvarix.MultitaskingSplitScreen.TestApp.events;
import static com.velvarix.MultitaskingSplitScreen.TestApp.layOut;
import static com.velvarix.MultitaskingSplitScreen.TestApp.screen;
import static com.velvarix.MultitaskingSplitScreen.TestApp.search;
import static com.velvarix.MultitaskingSplitScreen.TestApp.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvarix.MultitaskingSplitScreen.data.DataManager;
import com.velvarix.MultitaskingSplitScreen.data.storage.tab.model.TabItem;
import com.velvarix.MultitaskingSplitScreen.presenter.helper.ItemTouchHelperAdapter;
import com.velvarix.MultitaskingSplitScreen.view.main.MainActivity;
import com.velvarix.MultitaskingSplitScreen.view.tab.TabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * Job 8: the tab manager.
 */
@RunWith(RobolectricTestRunner.class)
public class TabManagerTest {

    /**
     * The expected URLs for the cats, dogs and birds searches.
     */
    private static final String CATS = "https://www.google.com/search?q=cats";
    private static final String DOGS = "https://www.google.com/search?q=dogs";
    private static final String BIRDS = "https://www.google.com/search?q=birds";

    @Test
    public void closingARowAndDoneRemovesThatTabButKeepsTwo() throws Exception {
        MainActivity activity = startWithTwoPages();

        RecyclerView rows = open(activity);
        // The manager turns the status bar black; closing it restores colorStatus, as checked
        // below.
        assertEquals(activity.getColor(R.color.colorBlack), activity.getWindow().getStatusBarColor());
        assertTrue(events().contains("go_to_screen"));
        assertEquals(2, rows.getChildCount());
        assertEquals(CATS, ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals(DOGS, ((TextView) rows.getChildAt(1).findViewById(R.id.text)).getText().toString());
        // Tab 1's snapshot is already on disk as "1.png".
        assertTrue(new File(activity.getFilesDir(), "1.png").exists());

        // Closes the CATS row; the tabs and storage stay unchanged until Done.
        rows.getChildAt(0).findViewById(R.id.closeButtonTab).performClick();
        click(activity, R.id.doneButton);

        assertNull(screen(activity));
        assertEquals(activity.getColor(R.color.colorStatus), activity.getWindow().getStatusBarColor());
        // The container keeps two tab slots and the counter still reads "2", while DOGS moves to
        // slot 0.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.container_for_tabs)).getChildCount());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tab_number)).getText().toString());
        assertEquals(DOGS, ((WebView) tab(activity, 0).findViewById(R.id.webView)).getUrl());
        List<TabItem> stored = DataManager.getInstance().getAllTab();
        assertEquals(1, stored.size());
        // Only DOGS stays stored, now renumbered to id 0.
        assertEquals(0, stored.get(0).getId());
        assertEquals(DOGS, stored.get(0).getName());
    }

    @Test
    public void closingTheFirstOfThreeTabsShiftsTheOthersUp() throws Exception {
        MainActivity activity = startWithTwoPages();
        // The purchase is needed before Add can create a third tab.
        TestApp.purchase();
        open(activity);
        click(activity, R.id.AddNewTabButton);
        // The new tab at index 2 loads the birds search.
        search(tab(activity, 2), "birds");

        RecyclerView rows = open(activity);
        rows.getChildAt(0).findViewById(R.id.closeButtonTab).performClick();
        click(activity, R.id.doneButton);

        assertEquals("2", ((TextView) activity.findViewById(R.id.tab_number)).getText().toString());
        List<TabItem> stored = DataManager.getInstance().getAllTab();
        assertEquals(2, stored.size());
        assertEquals(DOGS, stored.get(0).getName());
        assertEquals(BIRDS, stored.get(1).getName());
        // The survivors are renumbered from 0, and the view id of the tab in slot 1 is also 1.
        assertEquals(0, stored.get(0).getId());
        assertEquals(1, stored.get(1).getId());
        assertEquals(1, tab(activity, 1).getId());
        assertEquals(BIRDS, ((WebView) tab(activity, 1).findViewById(R.id.webView)).getUrl());
    }

    @Test
    public void draggingRowsAndDoneSwapsThePages() throws Exception {
        MainActivity activity = startWithTwoPages();

        // A moved row's close removes that row.
        RecyclerView rows = open(activity);
        ((ItemTouchHelperAdapter) rows.getAdapter()).onItemMove(0, 1);
        // Lays the rows out again so the moved rows are bound to their new positions.
        layOut(rows);
        // Finds the CATS row by its text, because after the move it may no longer be at position
        // 0.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView url = rows.getChildAt(i).findViewById(R.id.text);
            if (url.getText().toString().equals(CATS)) rows.getChildAt(i).findViewById(R.id.closeButtonTab).performClick();
        }
        layOut(rows);
        assertEquals(1, rows.getChildCount());
        assertEquals(DOGS, ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());
        // Back discards the move and the close, so the manager opened next shows both rows in
        // their first order.
        click(activity, R.id.backTabsButton);

        rows = open(activity);
        ((ItemTouchHelperAdapter) rows.getAdapter()).onItemMove(0, 1);
        // Done applies the move: DOGS goes to slot 0 and CATS to slot 1, in both the views and
        // storage.
        click(activity, R.id.doneButton);

        assertEquals(DOGS, ((WebView) tab(activity, 0).findViewById(R.id.webView)).getUrl());
        assertEquals(CATS, ((WebView) tab(activity, 1).findViewById(R.id.webView)).getUrl());
        assertEquals(DOGS, DataManager.getInstance().getAllTab().get(0).getName());
        assertEquals(CATS, DataManager.getInstance().getAllTab().get(1).getName());
    }

    @Test
    public void backDiscardsAndAddIsForSubscribers() throws Exception {
        MainActivity activity = startWithTwoPages();

        RecyclerView rows = open(activity);
        // A closed row followed by back changes nothing: CATS stays in tab 0 and both tabs stay
        // stored.
        rows.getChildAt(0).findViewById(R.id.closeButtonTab).performClick();
        click(activity, R.id.backTabsButton);
        assertNull(screen(activity));
        assertEquals(activity.getColor(R.color.colorStatus), activity.getWindow().getStatusBarColor());
        assertEquals(CATS, ((WebView) tab(activity, 0).findViewById(R.id.webView)).getUrl());
        assertEquals(2, DataManager.getInstance().getAllTab().size());

        open(activity);
        // Without a subscription, Add logs limit_screen, the manager stays open and the tab count
        // stays at 2.
        click(activity, R.id.AddNewTabButton);
        assertTrue(events().contains("limit_screen"));
        assertNotNull(screen(activity));
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.container_for_tabs)).getChildCount());

        TestApp.purchase();
        // After the purchase, Add closes the manager and adds a third tab, and the counter reads
        // "3".
        click(activity, R.id.AddNewTabButton);
        assertNull(screen(activity));
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.container_for_tabs)).getChildCount());
        assertEquals("3", ((TextView) activity.findViewById(R.id.tab_number)).getText().toString());
    }

    /**
     * Tab 0 searches cats and tab 1 dogs, so both tabs are stored before the manager is opened.
     */
    private static MainActivity startWithTwoPages() throws Exception {
        MainActivity activity = TestApp.start().get();
        search(tab(activity, 0), "cats");
        search(tab(activity, 1), "dogs");
        return activity;
    }

    /**
     * Opens the manager with the tab counter, checks that a TabFragment is shown, and lays the
     * rows out on a 1080×1920 screen so getChildAt finds the row views.
     */
    private static RecyclerView open(MainActivity activity) {
        click(activity, R.id.tab_number);
        assertTrue(screen(activity) instanceof TabFragment);
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        layOut(rows);
        return rows;
    }
}
