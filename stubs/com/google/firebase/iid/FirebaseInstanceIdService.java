/*
 * A small stand-in for Firebase Instance ID (an outside push service), which is not served by any
 * registry in this form; only the members this app calls.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service told when the push token changes. The host calls onTokenRefresh(); nothing binds to
 * it.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
