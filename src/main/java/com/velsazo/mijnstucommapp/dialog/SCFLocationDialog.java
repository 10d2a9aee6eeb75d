package com.velsazo.mijnstucommapp.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.framework.timetable.SCFPublicTransportHelper;
import com.velsazo.framework.utils.SCFPermissionUtils;
import com.velsazo.mijnstucommapp.R;

import java.io.IOException;

/**
 * Shows a waiting message while the user's current location is found, then plans the public
 * transport trip from there to the event's first location in the transit app, and closes. When
 * no location or address can be found, a toast says that navigation is not possible.
 */
public class SCFLocationDialog extends DialogFragment implements LocationListener {

    private static final String KEY_EVENT = "event";
    private static final int REQUEST_LOCATION = 1;

    private SCFEvent mEvent;
    private LocationManager mLocationManager;
    private boolean mLocationRequested;

    /**
     * The event travels in the arguments, so it is restored when the dialog is recreated.
     */
    public static SCFLocationDialog newInstance(SCFEvent event) {
        SCFLocationDialog dialog = new SCFLocationDialog();
        Bundle args = new Bundle();
        args.putSerializable(KEY_EVENT, event);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEvent = (SCFEvent) getArguments().getSerializable(KEY_EVENT);
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_location_message)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asked once. When checkPermissions has to ask the user, the location is requested from
        // onRequestPermissionsResult instead.
        if (!mLocationRequested) {
            mLocationRequested = true;
            if (!SCFPermissionUtils.checkPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION)) {
                requestLocation();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            if (SCFPermissionUtils.postCheckPermissions(getActivity(), grantResults)) {
                requestLocation();
            } else {
                dismiss();
            }
        }
    }

    /**
     * Uses the last known location of the best enabled provider, or waits for one fix from it.
     */
    @SuppressLint("MissingPermission")
    private void requestLocation() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        String provider = mLocationManager.getBestProvider(criteria, true);

        if (provider == null) {
            navigationNotPossible();
            return;
        }

        Location lastKnownLocation = mLocationManager.getLastKnownLocation(provider);
        if (lastKnownLocation != null) {
            onLocationChanged(lastKnownLocation);
        } else {
            mLocationManager.requestSingleUpdate(provider, this, null);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!isAdded()) {
            return;
        }
        try {
            SCFPublicTransportHelper.initDirections(getActivity(), mEvent, location);
            dismiss();
        } catch (IOException | IllegalArgumentException e) {
            // The geocoder could not be reached, or one of the two addresses was not found.
            navigationNotPossible();
        }
    }

    private void navigationNotPossible() {
        Toast.makeText(getActivity(), R.string.timetable_navigation_not_possibble, Toast.LENGTH_LONG).show();
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
