/*
 * Stand-in for the maker's rxbase ActivityCallback: reports the current activity on the bus.
 */
package com.obrinex.rxbase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;

public class ActivityCallback implements Application.ActivityLifecycleCallbacks {

    private static void report(Activity activity) {
        Rx.publish(Rx.CURRENT_ACTIVITY, Collections.singletonMap("activity", activity));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        report(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        report(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
