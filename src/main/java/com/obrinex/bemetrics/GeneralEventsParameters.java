/*
 * Supplies the device, locale and app values for events from one process-wide instance bound to
 * the application context. getInstance creates that instance on its first call. The constructor
 * loads a random device id from the shared bemetrics preferences, or creates and stores one.
 * getConnectionType is static but reads the instance's context, so getInstance must run before it.
 * The other getters query the system on each call, so values such as locale and time zone follow
 * changes.
 */
package com.obrinex.bemetrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The device and app values that every event carries.
 */
class GeneralEventsParameters {

    private static GeneralEventsParameters instance;

    private final Context context;
    private final String deviceId;

    private GeneralEventsParameters(Context context) {
        // The application context is kept so that the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        // A random id, kept for the life of the app's data.
        SharedPreferences preferences = context.getSharedPreferences(BeMetrics.PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        // apply writes asynchronously, but the in-memory preferences already hold the new id, so a
        // later read in this process finds it.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", id).apply();
        }
        deviceId = id;
    }

    /**
     * synchronized so that two concurrent first calls cannot build two instances; the context
     * passed on any later call is ignored.
     */
    static synchronized GeneralEventsParameters getInstance(Context context) {
        if (instance == null) instance = new GeneralEventsParameters(context);
        return instance;
    }

    static long getSystemTimeInSeconds() {
        // Integer division truncates, e.g. 1500 ms gives 1 s.
        return System.currentTimeMillis() / 1000;
    }

    static String getConnectionType() {
        ConnectivityManager manager = (ConnectivityManager) instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing service, no active network or a network that is not connected gives none; any
        // connected type other than Wi-Fi is reported as cellular.
        if (network == null || !network.isConnected()) return "none";
        return network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cellular";
    }

    String getManufacture() {
        return Build.MANUFACTURER;
    }

    String getModel() {
        return Build.MODEL;
    }

    String getOS() {
        return "android";
    }

    String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    String getCountry() {
        return Locale.getDefault().getCountry();
    }

    String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Seconds east of UTC.
     */
    int getTimezoneOffset() {
        // getOffset includes daylight saving at the current instant; e.g. an offset of 3600000 ms
        // gives 3600, and zones west of UTC give negative values.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    String getTimezoneId() {
        return TimeZone.getDefault().getID();
    }

    String getCarrierName() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when the telephony service is not available.
        return manager == null ? "" : manager.getNetworkOperatorName();
    }

    String getDeviceId() {
        return deviceId;
    }

    String getDeviceName() {
        return Build.DEVICE;
    }

    String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * No ad service here gives an advertising id.
     */
    String getGaidId() {
        return "";
    }

    int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    String getBundle() {
        return context.getPackageName();
    }
}
