/*
 * Stand-in for the maker's launch screen UI (see LaunchScreenManager): a launch screen built on
 * the app's layout, with the progress bar that it names.
 */
package com.obrinex.launchscreen.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public abstract class CustomLayout extends FrameLayout {

    private final ProgressBar progressBar;

    public CustomLayout(Context context, int layoutId, int progressBarId) {
        super(context);
        View.inflate(context, layoutId, this);
        progressBar = findViewById(progressBarId);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
