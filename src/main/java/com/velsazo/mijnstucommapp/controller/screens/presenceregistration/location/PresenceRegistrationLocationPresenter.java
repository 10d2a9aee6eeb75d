/*
 * Handles the settings button on the location prompt. It asks for location permission when that is
 * missing, or otherwise opens the system location settings when location is off. When both are
 * already satisfied, it invalidates the shared registration state.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.location;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.velsazo.mijnstucommapp.VelsazoApplication;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.PresenceRegistrationStateManager;
import com.velsazo.mijnstucommapp.utils.NavigationUtil;
import com.velsazo.mijnstucommapp.utils.SensorUtils;

public class PresenceRegistrationLocationPresenter implements PresenceRegistrationLocationContract.Presenter {
    PresenceRegistrationLocationContract.View view;
    public PresenceRegistrationLocationPresenter(PresenceRegistrationLocationContract.View view){
        this.view = view;
    }

    @Override
    public void start(){
    }

    @Override
    public void onSettingsButtonClicked() {
        VelsazoApplication.getAppContext();
        boolean locationEnabled = SensorUtils.isLocationEnabled();
        // Both flags are read once here, so a permission granted after this click does not reach
        // the invalidate below in the same call.
        boolean locationPermissionGranted = SensorUtils.isLocationPermissionGranted();
        // Permission takes priority: on API 23 and later without permission, the settings screen
        // is not opened even if location is also off.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !locationPermissionGranted) {
            view.requestLocationPermission();
        }else if(!locationEnabled){
            NavigationUtil.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }

        //When location is enabled and permitted, invalidate the registration state
        if(locationEnabled && locationPermissionGranted)
            PresenceRegistrationStateManager.getInstance().invalidate();

    }
}
