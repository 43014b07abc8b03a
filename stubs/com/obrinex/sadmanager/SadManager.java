/*
 * Stand-in for the maker's ad service, which fetches ads from ad networks that can't be reached
 * here. While the status is AllElemets it offers its listeners a placeholder standard banner (the
 * word "Ad" and a close button) for the current activity; full-screen content is a placeholder
 * dialog.
 */
package com.obrinex.sadmanager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinex.analytics.AdStatus;
import com.obrinex.rxbase.Rx;
import com.obrinex.sadmanager.support.SAdManagerStatus;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SadManager {

    private static final List<SAdManagerListener> listeners = new CopyOnWriteArrayList<>();
    private static SAdManagerStatus status = SAdManagerStatus.Nothing;
    private static Activity activity;

    static {
        Rx.subscribe(Rx.CURRENT_ACTIVITY).subscribe(map -> {
            activity = (Activity) map.get("activity");
            offerStandardBanner();
        });
    }

    private SadManager() {}

    public static void addSAdManagerListener(SAdManagerListener listener) {
        listeners.add(listener);
    }

    public static void setAdStatus(SAdManagerStatus adStatus) {
        status = adStatus;
        AdStatus.setAdStatus(adStatus.name().toLowerCase(Locale.ROOT));
        offerStandardBanner();
    }

    public static void presentStandardBannerWithParameters(View bannerView, LinearLayout container, Map<String, Object> parameters) {
        container.removeAllViews();
        container.addView(bannerView);
    }

    /**
     * Shows full-screen content for the place; its listeners hear it appear and, once the user
     * closes it, disappear.
     */
    public static void presentFullScreenContent(Activity parent, String adPlace) {
        Dialog dialog = new Dialog(parent);
        TextView content = new TextView(parent);
        content.setText(adPlace);
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> {
            for (SAdManagerListener listener : listeners) listener.fullScreenContentDidDisappear(adPlace);
        });
        for (SAdManagerListener listener : listeners) listener.fullScreenContentWillAppear(adPlace);
        dialog.show();
    }

    private static void offerStandardBanner() {
        if (status != SAdManagerStatus.AllElemets || activity == null) return;
        LinearLayout banner = new LinearLayout(activity);
        banner.setBackgroundColor(Color.LTGRAY);
        TextView word = new TextView(activity);
        word.setText("Ad");
        word.setTextColor(Color.BLACK);
        banner.addView(word, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            if (banner.getParent() != null) ((ViewGroup) banner.getParent()).removeView(banner);
            for (SAdManagerListener listener : listeners) listener.standardBannerCloseButtonClicked();
        });
        banner.addView(close);
        for (SAdManagerListener listener : listeners) listener.standardBannerIsReadyToShow(banner, new HashMap<>());
    }
}
