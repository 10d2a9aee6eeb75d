package com.velsazo.mijnstucommapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;

import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

/**
 * This BroadcastReceiver is responsible for catching and providing internet availability state
 * of the device. It catches both network state changes and when the device has no connectivity.
 */

public class NetworkStateReceiver extends BroadcastReceiver {
    private MainActivity activity;
    private Snackbar currentSnackbar;

    public NetworkStateReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The two checks are independent, so a single broadcast can dismiss the old snackbar and
        // then show a new one.
        if (intent.getExtras() != null) {
            NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);

            if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                if (currentSnackbar != null) {
                    currentSnackbar.dismiss();
                }

                // The active fragment is reloaded on every CONNECTED broadcast, even if the device
                // was already connected.
                activity.reloadActiveFragment();
            }
        }

        // If the device has no active internet connection
        if (intent.getExtras() != null && intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
            // Only the latest snackbar is kept, so a later dismiss only reaches that one.
            currentSnackbar = activity.getSnackbar(activity.getResources().getString(R.string.error_no_network_available), Snackbar.LENGTH_LONG);
            currentSnackbar.show();
        }
    }
}
