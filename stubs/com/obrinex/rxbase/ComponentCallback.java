/*
 * Stand-in for the maker's rxbase ComponentCallback: reports on the bus when the app's UI is hidden.
 */
package com.obrinex.rxbase;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import java.util.Collections;

public class ComponentCallback implements ComponentCallbacks2 {

    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) Rx.publish(Rx.APP_BACKGROUND, Collections.emptyMap());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {}

    @Override
    public void onLowMemory() {}
}
