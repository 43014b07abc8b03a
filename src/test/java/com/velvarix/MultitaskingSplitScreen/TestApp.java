package com.velvarix.MultitaskingSplitScreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.obrinex.bemetrics.RecordedEvents;
import com.obrinex.receiver.AnalyticsReceiver;
import com.obrinex.sadpurchase.PurchaseManager;
import com.squareup.picasso.PicassoProvider;
import com.velvarix.MultitaskingSplitScreen.view.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does: the manifest's SsdApplication is already created by
 * Robolectric; the host's part (content providers, window focus) is done here.
 */
public final class TestApp {

    private static AnalyticsReceiver receiver;

    private TestApp() {}

    public static ActivityController<MainActivity> start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Analytics never leave this machine.
        RecordedEvents.deliverTo(receiver().getUrl(), receiver().getUrl());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View tab(Activity activity, int index) {
        return ((LinearLayout) activity.findViewById(R.id.container_for_tabs)).getChildAt(index);
    }

    /**
     * Opens the tab's search field, types the text and presses Enter.
     */
    public static void search(View tab, String text) {
        tab.findViewById(R.id.search_image).performClick();
        EditText input = tab.findViewById(R.id.search_input);
        input.setText(text);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Clicks the button that shows the text.
     */
    public static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /**
     * A touch on the tab's page, and the half second after it.
     */
    public static void touchPage(View tab) {
        tab.findViewById(R.id.webView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * The drawable resource that the image view shows.
     */
    public static int shown(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /**
     * The screen open over the tabs, if any.
     */
    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.move);
    }

    /**
     * Lets the pending frames run and lays the view out on a phone-sized screen.
     */
    public static void layOut(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    public static List<String> events() throws Exception {
        return RecordedEvents.names();
    }

    /**
     * A completed purchase: the billing stand-in's call, made by the test alone.
     */
    public static void purchase() {
        PurchaseManager.getInstance(null).purchase("1monthsub", false);
        idle();
    }

    private static synchronized AnalyticsReceiver receiver() throws IOException {
        if (receiver == null) receiver = new AnalyticsReceiver();
        return receiver;
    }
}
