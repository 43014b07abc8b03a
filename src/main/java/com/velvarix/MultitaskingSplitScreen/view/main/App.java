/*
 * Process-wide setup: installs multidex, points PreferencesHelper at the private "base"
 * preferences file, adds one to the launch count and records the current time as the start of the
 * session.
 */
package com.velvarix.MultitaskingSplitScreen.view.main;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.velvarix.MultitaskingSplitScreen.data.storage.preferences.PreferencesHelper;

import java.util.Date;

public class App extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences mSettings = getSharedPreferences("base", Context.MODE_PRIVATE);
        // This must come before the counter reads below, which go through these preferences.
        PreferencesHelper.getInstance().setSharedPreferences(mSettings);

        PreferencesHelper.getInstance().setCountLaunch(PreferencesHelper.getInstance().getCountLaunch() + 1);

        // This start time is what MainActivity.onDestroy subtracts to get the session length.
        PreferencesHelper.getInstance().setTimeShowRateUs(new Date().getTime());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
