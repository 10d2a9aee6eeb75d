/*
 * Firebase token-refresh hook that sends the new push token to the server through
 * NotificationUtils.
 */
package com.velsazo.mijnstucommapp.notifications;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        NotificationUtils.updateDeviceToken(this);
    }

}
