/*
 * Reports caught exceptions to Crashlytics as non-fatal, and one of the two methods also writes
 * them to logcat first.
 */
package com.velsazo.mijnstucommapp.utils;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Logging {

    private static String TAG = "Logging_";

    public static void nonFatalException(Throwable throwable) {
        Crashlytics.logException(throwable);
    }

    public static void logCaughtException(String tag, String message, Throwable exception) {
        // The tag gets the "Logging_" prefix, so a tag of "Login" is logged as "Logging_Login".
        Log.e(TAG+tag, message, exception);
        Crashlytics.logException(exception);
    }

}
