/*
 * Pairs the location prompt's presenter, which reacts to start and to the settings button, with a
 * view that can request location permission.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.location;

import android.os.Build;
import android.support.annotation.RequiresApi;

public interface PresenceRegistrationLocationContract {
    interface Presenter {
        void start();

        void onSettingsButtonClicked();
    }

    interface View {
        @RequiresApi(api = Build.VERSION_CODES.M)
        void requestLocationPermission();
    }
}
