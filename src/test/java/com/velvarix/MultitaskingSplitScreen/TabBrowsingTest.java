/*
 * Robolectric tests that drive the main activity through the TestApp helpers: each test starts the
 * app, takes a tab view by its index in the tabs container, acts on it (search, clicks, touches,
 * drags), then checks the WebView URL, control visibility and star drawable. They also check the
 * tab, history and favorites records read from the DataManager singleton, and the names of the
 * analytics events recorded. Some tests call start() a second time to check what a new activity
 * restores from stored data. TestApp.purchase() switches on the subscriber-only behaviour in the
 * tests that need it.
 */
package com.velvarix.MultitaskingSplitScreen;

import static com.velvarix.MultitaskingSplitScreen.TestApp.click;
import static com.velvarix.MultitaskingSplitScreen.TestApp.events;
import static com.velvarix.MultitaskingSplitScreen.TestApp.idle;
import static com.velvarix.MultitaskingSplitScreen.TestApp.layOut;
import static com.velvarix.MultitaskingSplitScreen.TestApp.search;
import static com.velvarix.MultitaskingSplitScreen.TestApp.shown;
import static com.velvarix.MultitaskingSplitScreen.TestApp.tab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrinex.bemetrics.RecordedEvents;
import com.velvarix.MultitaskingSplitScreen.data.DataManager;
import com.velvarix.MultitaskingSplitScreen.data.storage.tab.model.TabItem;
import com.velvarix.MultitaskingSplitScreen.presenter.utils.PresentationUtils;
import com.velvarix.MultitaskingSplitScreen.view.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 2 to 6, 9 and 14: what a user does inside a tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TabBrowsingTest {

    /**
     * The URL a search for "cats" must produce, used by several tests for the WebView, the stored
     * tab name and the logged event.
     */
    private static final String CATS = "https://www.google.com/search?q=cats";

    @Test
    public void searchLoadsTheQueryShowsControlsStoresTheTabAndLogs() throws Exception {
        MainActivity activity = TestApp.start().get();
        View tab = tab(activity, 0);
        WebView webView = tab.findViewById(R.id.webView);

        // An empty query loads nothing, so the WebView still has no URL.
        search(tab, "");
        assertNull(webView.getUrl());

        search(tab, "cats");
        assertEquals(CATS, webView.getUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        // Each of these four controls must be visible once a page is loaded.
        for (int id : new int[]{R.id.home_button, R.id.favorites_button, R.id.back_button, R.id.refresh_button}) {
            assertEquals(View.VISIBLE, tab.findViewById(id).getVisibility());
        }
        List<TabItem> stored = DataManager.getInstance().getAllTab();
        assertEquals(1, stored.size());
        // The tab at index 0 is stored with id 0, and its name holds the loaded URL.
        assertEquals(0, stored.get(0).getId());
        assertEquals(CATS, stored.get(0).getName());
        // The snapshot file is named after the tab id, so tab 0 writes "0.png" into the app's
        // files directory, and the stored bitmap URI is that absolute path.
        File snapshot = new File(activity.getFilesDir(), "0.png");
        assertEquals(snapshot.getAbsolutePath(), stored.get(0).getBitmapUri());
        byte[] png = Files.readAllBytes(snapshot.toPath());
        // The first four bytes must be the PNG signature: 0x89 followed by 'P', 'N', 'G'.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));

        // The loop keeps the last LOAD_SITE event it meets, so the checks below read the most
        // recent one.
        JSONObject loadSite = null;
        for (JSONObject event : RecordedEvents.all()) {
            if (event.getString("event_name").equals("LOAD_SITE")) loadSite = event;
        }
        // The loaded URL is carried as the first entry of event_properties, under the name
        // "parameters".
        JSONObject parameter = loadSite.getJSONArray("event_properties").getJSONObject(0);
        assertEquals("parameters", parameter.getString("name"));
        assertEquals(CATS, parameter.getString("value"));
        // Two searches ran but the count must be exactly 1, so the empty search must not log
        // WRITE_TEXT.
        assertEquals(1, count(events(), "WRITE_TEXT"));

        // The query is percent-encoded: '+' becomes %2B, a space %20, '&' %26 and '#' %23, so "c++
        // & #1" gives the URL asserted below.
        search(tab, "c++ & #1");
        assertEquals("https://www.google.com/search?q=c%2B%2B%20%26%20%231", webView.getUrl());
    }

    @Test
    public void favoriteClickOpensItsPageWithTheStarOn() throws Exception {
        MainActivity activity = TestApp.start().get();
        View tab = tab(activity, 1);
        GridView grid = tab.findViewById(R.id.grid_view);

        // Clicks position 0 of tab 1's favorites grid, which must open the YouTube mobile page.
        grid.performItemClick(null, 0, 0);
        // Runs the queued main-looper work so the page load finishes before the checks.
        idle();

        WebView webView = tab.findViewById(R.id.webView);
        assertEquals("https://m.youtube.com/", webView.getUrl());
        // The star shows ic_star_on because the opened page is a favorite.
        assertEquals(R.drawable.ic_star_on, shown(tab.findViewById(R.id.favorites_button)));
        assertEquals("https://m.youtube.com/", DataManager.getInstance().getAllTab().get(0).getName());
        // The stored tab keeps id 1, the index of the tab it was opened in, even though it is the
        // only stored row.
        assertEquals(1, DataManager.getInstance().getAllTab().get(0).getId());
        assertTrue(events().contains("LOAD_FROM_FAVORITES"));
    }

    @Test
    public void browserControlsWalkHistoryAndBackWithoutHistoryClosesThePage() throws Exception {
        MainActivity activity = TestApp.start().get();
        View tab = tab(activity, 0);
        WebView webView = tab.findViewById(R.id.webView);
        search(tab, "cats");

        // Home loads google.ru, which is not a favorite, so the star turns off.
        tab.findViewById(R.id.home_button).performClick();
        assertEquals("https://www.google.ru/", webView.getUrl());
        assertEquals(R.drawable.ic_star_off, shown(tab.findViewById(R.id.favorites_button)));

        // History is filled by hand on the shadow WebView, CATS then google.ru, so back has one
        // page to return to.
        shadowOf(webView).pushEntryToHistory(CATS);
        shadowOf(webView).pushEntryToHistory("https://www.google.ru/");
        tab.findViewById(R.id.back_button).performClick();
        assertEquals(CATS, webView.getUrl());
        // After going back, the forward button must be visible.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.forward_button).getVisibility());
        tab.findViewById(R.id.forward_button).performClick();
        assertEquals("https://www.google.ru/", webView.getUrl());
        tab.findViewById(R.id.refresh_button).performClick();
        // Refresh must reload the page exactly once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // With the history cleared, back has nothing to return to and closes the page instead. The
        // WebView is hidden, the search image comes back, home is gone, the stored tab is deleted
        // and the tab's WebView list entry becomes null.
        webView.clearHistory();
        tab.findViewById(R.id.back_button).performClick();
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.search_image).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.home_button).getVisibility());
        assertTrue(DataManager.getInstance().getAllTab().isEmpty());
        assertNull(PresentationUtils.getWebViewList().get(0));
    }

    @Test
    public void starChangesFavoritesOnlyForSubscribers() throws Exception {
        MainActivity activity = TestApp.start().get();
        View tab = tab(activity, 0);
        // Tab 1's grid lists the favorites, so its count shows the star presses made in tab 0.
        GridView otherGrid = tab(activity, 1).findViewById(R.id.grid_view);
        View star = tab.findViewById(R.id.favorites_button);
        search(tab, "cats");

        // Without a subscription the star logs limit_favorites and leaves the favorites at 4.
        star.performClick();
        assertEquals(4, otherGrid.getAdapter().getCount());
        assertEquals(R.drawable.ic_star_off, shown(star));
        assertTrue(events().contains("limit_favorites"));

        // After a purchase, the first press adds CATS (4 to 5) and the second press removes it
        // (back to 4).
        TestApp.purchase();
        star.performClick();
        assertEquals(5, otherGrid.getAdapter().getCount());
        assertTrue(DataManager.getInstance().checkUrlFavoritesToDatabase(CATS));
        assertEquals(R.drawable.ic_star_on, shown(star));
        star.performClick();
        assertEquals(4, otherGrid.getAdapter().getCount());
        assertEquals(R.drawable.ic_star_off, shown(star));

        // A removed seed stays removed on the next start.
        ((GridView) tab.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        // The page opened from position 0 of tab 0's grid is a favorite, so this press removes it,
        // taking the count from 4 to 3.
        star.performClick();
        activity = TestApp.start().get();
        // The new activity reads the favorites again, and 3 proves the removal was stored.
        assertEquals(3, ((GridView) tab(activity, 0).findViewById(R.id.grid_view)).getAdapter().getCount());
    }

    @Test
    public void touchingAPageRecordsHistoryHalfASecondLater() throws Exception {
        MainActivity activity = TestApp.start().get();
        View tab = tab(activity, 0);
        WebView webView = tab.findViewById(R.id.webView);
        search(tab, "cats");
        ((EditText) tab.findViewById(R.id.search_input)).setText("");

        // An ACTION_UP at (10, 10) on the page schedules the history record.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // At 499 ms nothing is stored yet; one more millisecond reaches the 500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(DataManager.getInstance().getAllHistory().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

        assertEquals(1, DataManager.getInstance().getAllHistory().size());
        assertEquals(CATS, DataManager.getInstance().getAllHistory().get(0).getUrl());
        // The record also refills the cleared search field with the page URL, and the star is
        // refreshed (off, because CATS is not a favorite).
        assertEquals(CATS, ((EditText) tab.findViewById(R.id.search_input)).getText().toString());
        assertEquals(R.drawable.ic_star_off, shown(tab.findViewById(R.id.favorites_button)));
    }

    @Test
    public void storedTabsReopenOnTheNextStart() throws Exception {
        MainActivity activity = TestApp.start().get();
        ((GridView) tab(activity, 0).findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        // Tab 0 opened the first favorite and tab 1 searched; both tabs are stored, so a second
        // start must restore them in the same slots.
        search(tab(activity, 1), "cats");

        activity = TestApp.start().get();
        WebView first = tab(activity, 0).findViewById(R.id.webView);
        WebView second = tab(activity, 1).findViewById(R.id.webView);
        assertEquals("https://m.youtube.com/", first.getUrl());
        assertEquals(CATS, second.getUrl());
        assertEquals(R.drawable.ic_star_on, shown(tab(activity, 0).findViewById(R.id.favorites_button)));
        assertEquals(R.drawable.ic_star_off, shown(tab(activity, 1).findViewById(R.id.favorites_button)));
        // A restored page keeps the search image hidden.
        assertFalse(tab(activity, 0).findViewById(R.id.search_image).isShown());
    }

    @Test
    public void draggingTheHandleMovesTheBorderWithThePreviousTab() throws Exception {
        MainActivity activity = TestApp.start().get();
        View previous = tab(activity, 0);
        View dragged = tab(activity, 1);
        // The heights from the layout params are taken before the drag and compared with those
        // after it.
        int previousHeight = previous.getLayoutParams().height;
        int draggedHeight = dragged.getLayoutParams().height;
        // The finger is 20 px into the handle, 1000 px down the screen.
        dragged.findViewById(R.id.divider_button).dispatchTouchEvent(move(10, 1000, 0, -980));
        // Whatever the dragged tab loses, the previous tab gains: 20 px each way here, so their
        // sum stays the same.
        assertEquals(draggedHeight - 20, dragged.getLayoutParams().height);
        assertEquals(previousHeight + 20, previous.getLayoutParams().height);

        // Of three tabs the middle one is closed: the last tab's handle now moves the border with
        // the first.
        TestApp.purchase();
        // Opens the manager, adds a third tab (this needs the purchase) and opens the manager
        // again.
        click(activity, R.id.tab_number);
        click(activity, R.id.AddNewTabButton);
        click(activity, R.id.tab_number);
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        layOut(rows);
        // Closes row 1, the middle of three tabs; after Done, indices 0 and 1 hold the first tab
        // and the former third tab.
        rows.getChildAt(1).findViewById(R.id.closeButtonTab).performClick();
        click(activity, R.id.doneButton);
        previous = tab(activity, 0);
        dragged = tab(activity, 1);
        previousHeight = previous.getLayoutParams().height;
        draggedHeight = dragged.getLayoutParams().height;
        dragged.findViewById(R.id.divider_button).dispatchTouchEvent(move(10, 1000, 0, -980));
        assertEquals(draggedHeight - 20, dragged.getLayoutParams().height);
        assertEquals(previousHeight + 20, previous.getLayoutParams().height);

        // The landscape qualifier makes the next start lay the tabs side by side, so the same 20
        // px drag acts on widths and the X axis.
        RuntimeEnvironment.setQualifiers("+land");
        activity = TestApp.start().get();
        previous = tab(activity, 0);
        dragged = tab(activity, 1);
        int previousWidth = previous.getLayoutParams().width;
        int draggedWidth = dragged.getLayoutParams().width;
        // Here X is 1000 raw, and the -980 offset puts the finger 20 px into the handle
        // horizontally.
        dragged.findViewById(R.id.divider_button).dispatchTouchEvent(move(1000, 1000, -980, 0));
        assertEquals(draggedWidth - 20, dragged.getLayoutParams().width);
        assertEquals(previousWidth + 20, previous.getLayoutParams().width);
    }

    /**
     * Builds an ACTION_MOVE whose raw coordinates stay at rawX, rawY while offsetLocation shifts
     * only the view-relative ones; move(10, 1000, 0, -980) gives raw (10, 1000) and local (10,
     * 20).
     */
    private static MotionEvent move(float rawX, float rawY, float offsetX, float offsetY) {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, rawX, rawY, 0);
        event.offsetLocation(offsetX, offsetY);
        return event;
    }

    /**
     * Counts the exact matches of name in the list; an empty list gives 0.
     */
    private static int count(List<String> names, String name) {
        int count = 0;
        for (String each : names) if (each.equals(name)) count++;
        return count;
    }
}
