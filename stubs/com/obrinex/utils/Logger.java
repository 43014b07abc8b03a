/*
 * Stand-in for the maker's Logger: writes to android.util.Log.
 */
package com.obrinex.utils;

import android.util.Log;

public final class Logger {

    private Logger() {}

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
