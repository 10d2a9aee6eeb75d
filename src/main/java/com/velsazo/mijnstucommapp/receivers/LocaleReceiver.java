package com.velsazo.mijnstucommapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;

/**
 * This BroadcastReceiver is responsible for catching system intents broadcasted when the locale changes.
 */

public class LocaleReceiver extends BroadcastReceiver {


    /**
     * The receiver keeps no state, so each locale-change broadcast is handled the same way by any
     * instance.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The locale changed, so flush the file cache and mark the cached data as outdated.
        SCFFileLocalStorage.getInstance().flush();
        SCFPreferencesLocalStorage.getInstance().cacheDateRefresh();
        SCFPreferencesLocalStorage.getInstance().setLocaleChanged(true);
        // The time-zone flag is raised here too, so code that checks it also runs after a locale
        // change.
        SCFPreferencesLocalStorage.getInstance().setTimeZoneUpdated(true);
    }
}
