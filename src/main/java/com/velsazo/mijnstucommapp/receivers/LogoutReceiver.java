/*
 * On a logout broadcast, clears file and preference storage and asks the activity to send its
 * logout request. It then opens the login screen and closes the main activity.
 */
package com.velsazo.mijnstucommapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.controller.activities.LoginActivity;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

public class LogoutReceiver extends BroadcastReceiver {

    private MainActivity activity;

    public LogoutReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SCFFileLocalStorage.getInstance().flush();
        SCFPreferencesLocalStorage.getInstance().flush();

        activity.logoutRequest();

        // The login screen is started before finish(), so the user lands there instead of leaving
        // the app.
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }
}
