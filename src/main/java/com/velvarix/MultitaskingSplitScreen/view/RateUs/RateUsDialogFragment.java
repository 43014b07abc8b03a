/*
 * Shows a rating dialog that links to the store, either after the app's fifth launch or once a
 * fifty-minute usage budget runs out. The fields read the launch count and the accumulated usage
 * time from PreferencesHelper when the object is built. startRateUsTimer starts a CountDownTimer
 * only while isActiveRateUs is true, and cancel stops it. Every time the dialog is shown,
 * setActiveRateUs is called right after. Despite the name, the class is not a Fragment; it builds
 * a plain Dialog over the activity it is given.
 */
package com.velvarix.MultitaskingSplitScreen.view.RateUs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.brimetor.ecosystem.data.AnalyticsEventsKt;
import com.velvarix.MultitaskingSplitScreen.R;
import com.velvarix.MultitaskingSplitScreen.data.storage.preferences.PreferencesHelper;

import java.util.Objects;

public class RateUsDialogFragment {

    /**
     * Read once, when the object is built; App.onCreate raises the stored value by one on each
     * process start.
     */
    private int count = PreferencesHelper.getInstance().getCountLaunch();
    private int countShowRateUs = 5;
    private int timeShowRateUs = 50;
    /**
     * The remaining part of the budget is 50 * 60000 = 3,000,000 ms minus the time already used.
     * If 1,200,000 ms has been used, the countdown lasts 1,800,000 ms.
     */
    private long timePassed = timeShowRateUs * 60000 - PreferencesHelper.getInstance().getCommonTimeShowRateUs();
    private CountDownTimer timer;

    public void startRateUsTimer(final Activity activity) {

        if (PreferencesHelper.getInstance().isActiveRateUs()) {
            // Ticks once a second, and each tick checks the launch count again.
            timer = new CountDownTimer(timePassed, 1000) {

                public void onTick(long millisUntilFinished) {

                    // The test is for equality, so only the fifth launch shows the dialog early.
                    // On any other launch it waits for onFinish.
                    if (count == countShowRateUs) {
                        // The flag is read again on every tick, so whether later ticks show the
                        // dialog again depends on what setActiveRateUs stores.
                        if (PreferencesHelper.getInstance().isActiveRateUs()) {
                            showRatingDialog(activity);
                            PreferencesHelper.getInstance().setActiveRateUs();
                        }
                    }
                }

                //Выполняется при окончании отсчета таймера
                public void onFinish() {
                    if (PreferencesHelper.getInstance().isActiveRateUs()) {
                        showRatingDialog(activity);
                        PreferencesHelper.getInstance().setActiveRateUs();
                        Log.d("====", "onFinish");
                    }
                }
            }.start();
        }
    }

    /**
     * Stops the countdown, so that no dialog is shown over an activity that is gone.
     */
    public void cancel() {
        if (timer != null) timer.cancel();
    }

    private void showRatingDialog(Activity activity) {
        AnalyticsEventsKt.logEvent(AnalyticsEventsKt.SHOW_RATE_US);

        final Dialog rateDialog = new Dialog(activity);
        // Makes the window background transparent, so only the inflated layout's own background is
        // visible.
        Objects.requireNonNull(rateDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater li = activity.getLayoutInflater();
        @SuppressLint("InflateParams")
        View promptsView = li.inflate(R.layout.ratingdialog, null);

        rateDialog.setContentView(promptsView);
        Button cancelButton = promptsView.findViewById(R.id.later_button);
        Button openGooglePlayButton = promptsView.findViewById(R.id.rate_button);

        openGooglePlayButton.setOnClickListener(v -> {
            // Tries the store app's market scheme first. If no activity handles it, it opens the
            // web page instead, and only that path dismisses the dialog.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                rateDialog.dismiss();
            }
        });
        // "Later" only cancels the dialog and leaves the stored preferences unchanged.
        cancelButton.setOnClickListener(v -> rateDialog.cancel());

        rateDialog.show();
    }


}
