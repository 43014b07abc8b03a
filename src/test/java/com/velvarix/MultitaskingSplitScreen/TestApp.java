package com.velvarix.MultitaskingSplitScreen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrinex.bemetrics.RecordedEvents;
import com.obrinex.receiver.AnalyticsReceiver;
import com.obrinex.sadpurchase.PurchaseManager;
import com.squareup.picasso.PicassoProvider;
import com.velvarix.MultitaskingSplitScreen.view.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

/**
 * Starts the app as Android does: the manifest's SsdApplication is already created by
 * Robolectric; the host's part (content providers) is done here, then MainActivity is launched.
 */
public final class TestApp {

    private static AnalyticsReceiver receiver;

    private TestApp() {}

    public static ActivityController<MainActivity> start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Analytics never leave this machine.
        RecordedEvents.deliverTo(receiver().getUrl(), receiver().getUrl());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
