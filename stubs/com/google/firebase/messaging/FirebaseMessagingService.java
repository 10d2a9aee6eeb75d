/*
 * A small stand-in for Firebase Cloud Messaging (an outside push service), which is not served by
 * any registry in this form; only the members this app calls.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service that receives push messages. The host hands each message to onMessageReceived();
 * nothing binds to it.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
