/*
 * Keeps a locale-change receiver registered while this service runs, registering it in onCreate
 * and unregistering it in onDestroy.
 */
package com.velsazo.mijnstucommapp.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.velsazo.mijnstucommapp.receivers.LocaleReceiver;

public class BroadcastReceiverService extends Service {
    private LocaleReceiver mLocaleReceiver;
    @Override
    public void onCreate() {
        super.onCreate();

        mLocaleReceiver = new LocaleReceiver();
        registerReceiver(mLocaleReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mLocaleReceiver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }
}
