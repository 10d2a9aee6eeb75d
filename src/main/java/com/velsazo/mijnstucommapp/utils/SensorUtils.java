/*
 * Answers three yes/no questions about whether Bluetooth and location are ready, using the
 * application context.
 */
package com.velsazo.mijnstucommapp.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.velsazo.mijnstucommapp.VelsazoApplication;

public class SensorUtils {

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // A device without Bluetooth has no default adapter, and that counts as disabled.
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public static boolean isLocationPermissionGranted() {
        // Only the coarse location permission is checked; the fine location permission is not
        // consulted.
        int access = ContextCompat.checkSelfPermission(VelsazoApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

        return access == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) VelsazoApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider counts, so network location being on does not make this true.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

}
