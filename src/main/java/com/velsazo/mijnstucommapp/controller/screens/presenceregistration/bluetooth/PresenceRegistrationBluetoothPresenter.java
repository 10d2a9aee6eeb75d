/*
 * Handles the enable-Bluetooth screen by switching on the device's default Bluetooth adapter when
 * the settings button is pressed; start does nothing.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.bluetooth;

import android.bluetooth.BluetoothAdapter;

public class PresenceRegistrationBluetoothPresenter implements PresenceRegistrationBluetoothContract.Presenter {

    private final PresenceRegistrationBluetoothContract.View view;

    public PresenceRegistrationBluetoothPresenter(PresenceRegistrationBluetoothContract.View view) {
        this.view = view;
    }


    @Override
    public void start() {
    }

    @Override
    public void onSettingsButtonClicked() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Enables the adapter directly rather than opening a system settings screen.
        mBluetoothAdapter.enable();
    }
}
