/*
 * Robolectric tests of the screens over the tabs, driven through TestApp helpers. These helpers
 * start the activity, click by label or id, search in a tab, and read the shown fragment and the
 * logged events. Opening a history entry and rotating take effect only after TestApp.purchase;
 * before that, each press just logs its event. Rate-us timing is set through preference values and
 * the main looper's virtual clock.
 */
package com.velvarix.MultitaskingSplitScreen;

import static com.velvarix.MultitaskingSplitScreen.TestApp.click;
import static com.velvarix.MultitaskingSplitScreen.TestApp.events;
import static com.velvarix.MultitaskingSplitScreen.TestApp.idle;
import static com.velvarix.MultitaskingSplitScreen.TestApp.layOut;
import static com.velvarix.MultitaskingSplitScreen.TestApp.screen;
import static com.velvarix.MultitaskingSplitScreen.TestApp.search;
import static com.velvarix.MultitaskingSplitScreen.TestApp.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvarix.MultitaskingSplitScreen.data.DataManager;
import com.velvarix.MultitaskingSplitScreen.data.storage.preferences.PreferencesHelper;
import com.velvarix.MultitaskingSplitScreen.view.history.HistoryFragment;
import com.velvarix.MultitaskingSplitScreen.view.main.MainActivity;
import com.velvarix.MultitaskingSplitScreen.view.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

/**
 * Jobs 7 and 10 to 13: the screens, buttons and dialog over the tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The url that a search for cats leads to; it is checked in the history row and in the tab
     * that reopens it.
     */
    private static final String CATS = "https://www.google.com/search?q=cats";

    @Test
    public void historyListsVisitsAndOpensThemOnlyForSubscribers() throws Exception {
        MainActivity activity = TestApp.start().get();
        search(tab(activity, 0), "cats");
        // After the search and touchPage, history holds exactly one visit.
        TestApp.touchPage(tab(activity, 0));

        click(activity, "History");
        assertTrue(screen(activity) instanceof HistoryFragment);
        assertTrue(events().contains("go_to_screen"));
        RecyclerView list = activity.findViewById(R.id.history_list);
        // RecyclerView creates its child rows only after a layout pass.
        layOut(list);
        View row = list.getChildAt(0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(CATS, ((TextView) row.findViewById(R.id.urlSite)).getText().toString());

        // Without a subscription the click logs click_history, but the history screen stays open.
        row.performClick();
        idle();
        assertTrue(events().contains("click_history"));
        assertNotNull(screen(activity));

        // With a subscription the same row closes the screen and loads the url in tab 1.
        TestApp.purchase();
        row.performClick();
        idle();
        assertNull(screen(activity));
        assertEquals(CATS, ((WebView) tab(activity, 1).findViewById(R.id.webView)).getUrl());
    }

    @Test
    public void historyDeleteEmptiesItAndBackCloses() throws Exception {
        MainActivity activity = TestApp.start().get();
        search(tab(activity, 0), "cats");
        TestApp.touchPage(tab(activity, 0));

        click(activity, "History");
        // Back closes History and leaves the stored visit in place.
        click(activity, R.id.backTabsButton);
        assertNull(screen(activity));
        assertEquals(1, DataManager.getInstance().getAllHistory().size());

        click(activity, "History");
        // Delete removes every visit, shows the cleared toast and closes the screen.
        click(activity, R.id.onDeleteHistory);
        assertTrue(DataManager.getInstance().getAllHistory().isEmpty());
        assertEquals(activity.getString(R.string.historyIsClear), ShadowToast.getTextOfLatestToast());
        assertNull(screen(activity));
    }

    @Test
    public void rotateTogglesOrientationOnlyForSubscribers() throws Exception {
        MainActivity activity = TestApp.start().get();
        // Without a subscription the press logs horizon_orientation but leaves the orientation
        // unspecified.
        click(activity, "Rotate");
        assertTrue(events().contains("horizon_orientation"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        TestApp.purchase();
        click(activity, "Rotate");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void settingsShowTheVersionAndOpenPrivacyAndTerms() throws Exception {
        MainActivity activity = TestApp.start().get();
        click(activity, "Settings");
        assertTrue(screen(activity) instanceof SettingsFragment);
        assertTrue(events().contains("go_to_screen"));
        // The version shown is the same 1.1.3 that stored events carry as version_name.
        assertEquals("1.1.3", ((TextView) activity.findViewById(R.id.versionApp)).getText().toString());

        click(activity, R.id.privacy_layout);
        // getNextStartedActivity takes intents in order, so the privacy intent is read before
        // terms is clicked.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse("https://appvendor.example/privacy"), privacy.getData());
        click(activity, R.id.tos_layout);
        assertEquals(Uri.parse("https://appvendor.example/tos"), shadowOf(activity).getNextStartedActivity().getData());

        click(activity, R.id.backTabsButton);
        assertNull(screen(activity));
    }

    @Test
    public void premiumButtonLogsPremium() throws Exception {
        MainActivity activity = TestApp.start().get();
        click(activity, "Premium");
        assertTrue(events().contains("premium"));
    }

    @Test
    public void rateUsShowsOnceOnTheFifthLaunch() throws Exception {
        // The launch count is preset before start so the rate-us check sees it; the dialog appears
        // after 10 s of looper time.
        PreferencesHelper.getInstance().setCountLaunch(5);
        MainActivity activity = TestApp.start().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(events().contains("RATE_US"));
        // A store app takes market links, and nothing takes web links.
        ComponentName storeApp = new ComponentName("com.example.store", "com.example.store.Details");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(storeApp);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(storeApp, market);
        // With checkActivities on, an intent that no activity resolves fails to start, so the rate
        // button's intent has to match the store's market filter; the check is turned off after
        // the click.
        shadowOf(activity.getApplication()).checkActivities(true);
        dialog.findViewById(R.id.rate_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.velvarix.MultitaskingSplitScreen"), store.getData());
        shadowOf(activity.getApplication()).checkActivities(false);

        // A later start shows no further dialog; one dialog in total is shown even after 11 s
        // more.
        TestApp.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateUsShowsOnceFiftyMinutesOfSessionsAddUp() throws Exception {
        // 48 minutes of earlier sessions are preset; the first start alone does not show the
        // dialog within 11 s.
        PreferencesHelper.getInstance().setCommonTimeShowRateUs(48 * 60000);
        ActivityController<MainActivity> first = TestApp.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(ShadowDialog.getLatestDialog());

        // This session began two minutes ago; its countdown ends with the activity.
        PreferencesHelper.getInstance().setTimeShowRateUs(new Date().getTime() - 2 * 60000);
        // Destroying the activity ends its countdown and adds about 2 minutes to the preset 48;
        // the 3 minutes of idling show that no dialog appears without an activity.
        first.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertNull(ShadowDialog.getLatestDialog());
        // The next start has about 50 minutes in total and shows the dialog after 10 s.
        ActivityController<MainActivity> second = TestApp.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Later dismisses the dialog and turns rate-us off.
        dialog.findViewById(R.id.later_button).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PreferencesHelper.getInstance().isActiveRateUs());

        // A second session in the same process adds only its own length.
        second.pause().stop().destroy();
        // The total stays under 51 minutes, so destroying the second activity added only its own
        // few seconds to about 50.
        assertTrue(PreferencesHelper.getInstance().getCommonTimeShowRateUs() < 51 * 60000);
    }
}
