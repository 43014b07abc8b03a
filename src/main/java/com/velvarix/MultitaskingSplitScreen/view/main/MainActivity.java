/*
 * Main browser screen. onCreate wires the shared repository to the banner and to purchases, sets
 * up Realm, the preferences and the presenters, restores the saved state, and opens as many tabs
 * as the stored count. Each time the window gains focus, a rate-us countdown starts: at once for
 * purchasers, after 10 s for others. onDestroy cancels pending posts and timers and adds the
 * session's length to the accumulated usage time. The handlers for settings, history and tabs add
 * fragments over the R.id.move container.
 */
package com.velvarix.MultitaskingSplitScreen.view.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brimetor.shared_ecosystem.data.EcosystemRepository;
import com.brimetor.shared_ecosystem.di.EcosystemDependencyFactory;
import com.brimetor.shared_ecosystem.utils.EcosystemConstants;
import com.velvarix.MultitaskingSplitScreen.R;
import com.velvarix.MultitaskingSplitScreen.data.storage.preferences.PreferencesHelper;
import com.velvarix.MultitaskingSplitScreen.presenter.CommonPresenter;
import com.velvarix.MultitaskingSplitScreen.presenter.RestoreStateView;
import com.velvarix.MultitaskingSplitScreen.presenter.TabPresenter;
import com.velvarix.MultitaskingSplitScreen.view.RateUs.RateUsDialogFragment;
import com.velvarix.MultitaskingSplitScreen.view.history.HistoryFragment;
import com.velvarix.MultitaskingSplitScreen.view.settings.SettingsFragment;
import com.velvarix.MultitaskingSplitScreen.view.tab.TabFragment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {


    CommonPresenter commonPresenter;

    RestoreStateView restoreStateView;

    TabPresenter tabPresenter;

    private EcosystemRepository ecosystemRepository = null;

    // The rate-us countdowns that this activity started, cancelled when it is destroyed.
    private final List<RateUsDialogFragment> rateUsTimers = new ArrayList<>();
    /**
     * Created with the activity on the main thread, so its posts run there; onDestroy clears its
     * queue.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ecosystemRepository = EcosystemDependencyFactory.INSTANCE.provideEcosystemRepository(this.getApplicationContext());
        ecosystemRepository.setViewContainerForBanner(findViewById(R.id.banner_container));
        ecosystemRepository.initPurchaseManager(this);
        // Copies the current purchase status into preferences before onWindowFocusChanged reads
        // it.
        initPurchaseListener();

        // Android needs this static switch to be set before any WebView is created, which the
        // presenters below may do.
        WebView.enableSlowWholeDocumentDraw();

        Realm.init(this);
        // Points PreferencesHelper at the same "base" file that App uses.
        initSharedPreferences();
        commonPresenter = new CommonPresenter();
        commonPresenter.attachView(this);
        tabPresenter = new TabPresenter();
        tabPresenter.attachView(this);
        tabPresenter.setStandardTab();

        restoreStateView = new RestoreStateView();
        restoreStateView.attachView(this);
        restoreStateView.initRestore();

        TextView tabText = findViewById(R.id.tab_number);
        // The label shows the stored tab count.
        tabText.setText(String.valueOf(PreferencesHelper.getInstance().getCountTab()));

        // The bound is read again on every pass, so the number of loops depends on whether
        // addNewTab changes the stored count.
        for (int i = 0; i < PreferencesHelper.getInstance().getCountTab(); i++) {
            tabPresenter.addNewTab();
        }
    }

    private void disableBanner() {
        ConstraintLayout bannerLayout = findViewById(R.id.static_banner);
        bannerLayout.setVisibility(View.GONE);
    }

    private void initPurchaseListener() {
        // This preference copy decides, in onWindowFocusChanged, whether the countdown starts at
        // once.
        PreferencesHelper.getInstance().setPurchased(ecosystemRepository.isSubscriptionPurchased());
        if (ecosystemRepository.isSubscriptionPurchased()) {
            disableBanner();
        }
        // Keeps the preference in step with later purchase events; the banner is hidden on a
        // purchase and is not shown again here.
        ecosystemRepository.registerPurchaseListener(purchased -> {
            PreferencesHelper.getInstance().setPurchased(purchased);
            if (purchased) {
                disableBanner();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        restoreStateView.restoreTab();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every gain of focus starts another countdown, so several can run at the same time; each
        // one is kept in rateUsTimers so that onDestroy can cancel it.
        if (hasFocus) {
            if (PreferencesHelper.getInstance().isPurchased()) {
                RateUsDialogFragment rateUsDialogFragment = new RateUsDialogFragment();
                rateUsTimers.add(rateUsDialogFragment);
                rateUsDialogFragment.startRateUsTimer(this);
            } else {
                // Non-purchasers get a 10,000 ms delay; if the activity is destroyed before then,
                // onDestroy removes the runnable before it runs.
                handler.postDelayed(
                        () -> {
                            RateUsDialogFragment rateUsDialogFragment = new RateUsDialogFragment();
                            rateUsTimers.add(rateUsDialogFragment);
                            rateUsDialogFragment.startRateUsTimer(this);
                        }, 10000);
            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        // Stops every countdown so that no dialog opens over a destroyed activity.
        for (RateUsDialogFragment rateUsDialogFragment : rateUsTimers) rateUsDialogFragment.cancel();

        // Adds this session's length to the running total and starts the next one now, so an
        // activity recreated in this process adds only its own time. For example, a session
        // started at 1,000,000 and destroyed at 1,600,000 adds 600,000 ms.
        long time = new Date().getTime() - PreferencesHelper.getInstance().getTimeShowRateUs();
        PreferencesHelper.getInstance().setTimeShowRateUs(new Date().getTime());
        PreferencesHelper.getInstance().setCommonTimeShowRateUs(PreferencesHelper.getInstance().getCommonTimeShowRateUs() + time);
    }

    private void initSharedPreferences() {
        SharedPreferences mSettings = getSharedPreferences("base", Context.MODE_PRIVATE);
        PreferencesHelper.getInstance().setSharedPreferences(mSettings);
    }


    public void onSettings(View view) {
        SettingsFragment settingsFragment = new SettingsFragment();
        // The fragment is added, not swapped in, and is not put on the back stack, so it stays
        // over the content until it removes itself.
        getSupportFragmentManager().beginTransaction().add(R.id.move, settingsFragment).commit();

    }

    public void onHistory(View view) {
        HistoryFragment historyFragment = new HistoryFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.move, historyFragment).commit();

    }

    public void onTab(View view) {
        commonPresenter.getPreviewWebView();
        TabFragment tabFragment = new TabFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.move, tabFragment).commit();

    }

    public void onTurnView(View view) {
        // Checks the repository directly, not the preference copy. An orientation that is neither
        // portrait nor landscape leaves the request unchanged.
        if (ecosystemRepository.isSubscriptionPurchased()) {
            if (getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            ecosystemRepository.logEventByName("horizon_orientation");
        }
    }

    public void onUnlock(View view) {
        // For now, the premium button only logs an analytics event.
        ecosystemRepository.logEventByName(EcosystemConstants.EVENT_CLICK_ON_PREMIUM_BUTTON);
    }
}
