/*
 * Pairs the presenter and view interfaces for the enable-Bluetooth screen.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.bluetooth;

public interface PresenceRegistrationBluetoothContract {

    interface Presenter {
        void start();

        void onSettingsButtonClicked();
    }

    interface View {
    }
}
