/*
 * A small stand-in for the Crashlytics library, which is not served by any registry; only the
 * members this app calls.
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * The crash reporting kit. The static calls go to the core of the kit that the current Fabric
 * holds; before Fabric.with() they only write to the log.
 */
public class Crashlytics implements Kit {

    private static final String TAG = "Crashlytics";

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public CrashlyticsCore getCore() {
        return core;
    }

    public static void setString(String key, String value) {
        Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
        if (crashlytics != null) {
            crashlytics.core.setString(key, value);
        } else {
            Log.d(TAG, "Not started, key not kept: " + key + " = " + value);
        }
    }

    public static void logException(Throwable throwable) {
        Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
        if (crashlytics != null) {
            crashlytics.core.logException(throwable);
        } else {
            Log.w(TAG, "Not started, exception not kept", throwable);
        }
    }

    public static class Builder {

        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
