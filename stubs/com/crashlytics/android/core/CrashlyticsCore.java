/*
 * A small stand-in for the Crashlytics library, which is not served by any registry; only the
 * members this app calls.
 */
package com.crashlytics.android.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the keys and non-fatal exceptions it is given in memory and writes them to the log; it
 * sends nothing. When disabled it keeps and logs nothing.
 */
public class CrashlyticsCore {

    private static final String TAG = "Crashlytics";

    private final boolean disabled;
    private final Map<String, String> keys = new LinkedHashMap<>();
    private final List<Throwable> loggedExceptions = new ArrayList<>();

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public synchronized void setString(String key, String value) {
        if (!disabled) {
            keys.put(key, value);
            Log.d(TAG, key + " = " + value);
        }
    }

    public synchronized void logException(Throwable throwable) {
        if (!disabled) {
            loggedExceptions.add(throwable);
            Log.w(TAG, "Non-fatal exception", throwable);
        }
    }

    /**
     * For the host: the keys kept so far.
     */
    public synchronized Map<String, String> getKeys() {
        return new LinkedHashMap<>(keys);
    }

    /**
     * For the host: the exceptions kept so far, oldest first.
     */
    public synchronized List<Throwable> getLoggedExceptions() {
        return new ArrayList<>(loggedExceptions);
    }

    public static class Builder {

        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
