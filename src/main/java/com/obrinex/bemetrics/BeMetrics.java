/*
 * Holds the analytics state shared across the package in static subjects and drives one Session
 * from app-bus messages. init parses the app json once and publishes the raw string, the parsed
 * object and its versions object. It then subscribes to the policy, current-activity and
 * background topics. Each reported activity is republished, but only a new application context
 * opens a fresh EventsStorage, closes the old one and logs open events, plus an install event
 * once. The static getters read the latest parsed config, so init must run before them.
 */
package com.obrinex.bemetrics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obrinex.analytics.AdStatus;
import com.obrinex.rxbase.Rx;
import com.obrinex.rxbase.Wrapper;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The BeMetrics integration. It takes the app json from Framework.init and the application
 * context from the activities that the bus reports; each new application context is a start of
 * the app, with its own BeMetrics.db. One Session records the events.
 */
@SuppressLint("CheckResult")
public class BeMetrics extends Wrapper {

    /**
     * Name of the preferences file; GeneralEventsParameters keeps its device id in the same file.
     */
    static final String PREFERENCES = "bemetrics";
    private static final String KEY_INSTALLED = "installed";

    /**
     * Emits true each time a new application context has been set up and its open event logged; as
     * a BehaviorSubject it replays that value to late subscribers.
     */
    static final BehaviorSubject<Boolean> eventParamsInit = BehaviorSubject.create();
    static final BehaviorSubject<String> appJson = BehaviorSubject.create();
    static final BehaviorSubject<JSONObject> appConfig = BehaviorSubject.create();
    /**
     * Starts at 0 and replays its latest count to each new subscriber.
     */
    static final BehaviorSubject<Integer> numberEvents = BehaviorSubject.createDefault(0);
    static final BehaviorSubject<JSONObject> library = BehaviorSubject.create();
    /**
     * Replaced on each new application context; readers in the package, such as OldBlocksSender,
     * take whichever instance is current when they run.
     */
    static EventsStorage eventsStorage;

    private static final BehaviorSubject<Activity> activity = BehaviorSubject.create();
    /**
     * Reads false until the GDPR topic reports a value; the Session is given this subject, so
     * later values reach it.
     */
    private static final BehaviorSubject<Boolean> policyAccepted = BehaviorSubject.createDefault(false);
    private static Session session;
    private static Context applicationContext;

    @Override
    public void init(String json) {
        try {
            // A malformed json makes the constructor throw, and a json without a versions object
            // makes getJSONObject throw; both are rethrown as IllegalArgumentException. In the
            // second case appJson and appConfig have already been published.
            JSONObject config = new JSONObject(json);
            appJson.onNext(json);
            appConfig.onNext(config);
            library.onNext(config.getJSONObject("versions"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Rx.subscribe(Rx.GDPR_POLICY).subscribe(map -> policyAccepted.onNext((Boolean) map.get("accepted")));
        Rx.subscribe(Rx.CURRENT_ACTIVITY).subscribe(map -> onActivity((Activity) map.get("activity")));
        Rx.subscribe(Rx.APP_BACKGROUND).subscribe(map -> session.logAppHideEvent());
    }

    private static void onActivity(Activity current) {
        activity.onNext(current);
        Context context = current.getApplicationContext();
        // Identity comparison: activities of one application share a context, so only an activity
        // under a different application context gets past this line.
        if (context == applicationContext) return;
        applicationContext = context;
        // The store of the previous context is closed before its replacement is opened.
        if (eventsStorage != null) eventsStorage.close();
        eventsStorage = new EventsStorage(context);
        // The Session and the crash handler are created once per process; later application
        // contexts reuse them.
        if (session == null) {
            session = new Session(context, policyAccepted);
            Session.setAdStatusBS(new AdStatus());
            // The crash is recorded before the handler that was there before ends the app.
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                session.logAppCrashEvent(thread, throwable);
                if (previous != null) previous.uncaughtException(thread, throwable);
            });
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The install event is logged only while the flag is absent, so once per set of app data;
        // the open event below is logged on every new application context.
        if (!preferences.getBoolean(KEY_INSTALLED, false)) {
            preferences.edit().putBoolean(KEY_INSTALLED, true).apply();
            session.logAppInstallEvent();
        }
        session.logAppOpenEvent();
        eventParamsInit.onNext(true);
    }

    static Observable<Activity> getActivity() {
        return activity;
    }

    static String getPlatform() {
        // optString gives an empty string for a missing key; before init getValue returns null, so
        // these getters need init first.
        return appConfig.getValue().optString("platform");
    }

    static String getConfigGroupId() {
        return appConfig.getValue().optString("config_group_id");
    }

    static String getInnerId() {
        return appConfig.getValue().optString("inner_id");
    }

    static String getMarketVersion() {
        return appConfig.getValue().optString("build_name");
    }

    static int getTechVersion() {
        // optInt gives 0 for a missing or non-numeric key.
        return appConfig.getValue().optInt("build_tech_version");
    }

    /**
     * main_analytics_domain or reserve_analytics_domain.
     */
    static String getAnalyticsDomain(String key) {
        return appConfig.getValue().optString(key);
    }
}
