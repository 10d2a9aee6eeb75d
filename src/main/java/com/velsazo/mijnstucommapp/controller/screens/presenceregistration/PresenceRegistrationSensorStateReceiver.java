package com.velsazo.mijnstucommapp.controller.screens.presenceregistration;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * Has the state worked out again when Bluetooth is switched on or off, or when a location
 * provider is, because both decide which presence registration screen is shown.
 */
public class PresenceRegistrationSensorStateReceiver extends BroadcastReceiver {
    private PresenceRegistrationStateManager stateManager;

    public PresenceRegistrationSensorStateReceiver(PresenceRegistrationStateManager stateManager) {
        this.stateManager = stateManager;
    }

    /**
     * @return the filter to register this receiver with: Bluetooth and location provider changes
     */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sensors are read again by the state manager, so the extras are not needed here.
        stateManager.invalidate();
    }
}
