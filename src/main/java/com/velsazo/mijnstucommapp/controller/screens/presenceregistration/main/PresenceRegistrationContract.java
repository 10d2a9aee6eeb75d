/*
 * Defines the main presence-registration screen's presenter lifecycle and refresh calls, and the
 * view operations it drives: swapping the shown fragment, toggling the refresh indicator and
 * registering the sensor state receiver.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.main;

import android.support.v4.app.Fragment;

import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.PresenceRegistrationSensorStateReceiver;

public interface PresenceRegistrationContract {
    interface Presenter {
        void start();
        void stop();
        void onUserRefresh();
        void resume();
    }

    interface View {
        void showFragment(Fragment fragment);
        void setRefreshing(boolean refreshing);
        void registerReceiver(PresenceRegistrationSensorStateReceiver receiver);
        void deregisterReceiver(PresenceRegistrationSensorStateReceiver receiver);

    }
}
