/*
 * Shows the presence-registration screen that tells the user to enable location, with an
 * illustration, a title and a settings button. The fragment builds its presenter in onCreate and
 * passes each settings-button click to it. When permission is missing, the presenter calls back
 * into requestLocationPermission. The answer to that request comes back through
 * onRequestPermissionsResult, which logs a grant and shows an explanatory dialog on denial.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.location;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsazo.mijnstucommapp.R;

public class PresenceRegistrationLocationFragment extends Fragment implements PresenceRegistrationLocationContract.View {
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult to
     * recognise its answer.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private PresenceRegistrationLocationContract.Presenter presenter;

    /**
     * Empty public constructor so the framework can re-create the fragment after a restore.
     */
    public PresenceRegistrationLocationFragment(){}

    /**
     * The arguments are an empty bundle, and nothing is read from them.
     */
    public static PresenceRegistrationLocationFragment newInstance() {
        Bundle bundle = new Bundle();
        PresenceRegistrationLocationFragment fragment = new PresenceRegistrationLocationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onViewCreated runs, so the click listener set there finds a
        // presenter.
        presenter = new PresenceRegistrationLocationPresenter(this);
        presenter.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_presence_registration_wrong_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageView)view.findViewById(R.id.iv_presence_action)).setImageResource(R.drawable.ic_location_illustration);
        ((TextView)view.findViewById(R.id.tv_presence_action_title)).setText(R.string.presence_registration_enable_location);
        Button settingsButton = (Button)view.findViewById(R.id.btn_settings);
        settingsButton.setText(R.string.presence_registration_button_settings);
        settingsButton.setOnClickListener(v -> presenter.onSettingsButtonClicked());
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void requestLocationPermission() {
        // Asks for coarse location only, and the result arrives later in
        // onRequestPermissionsResult under the code above.
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode){
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                // An empty result array means the request was interrupted or cancelled, so nothing
                // is logged or shown.
                if(grantResults.length == 0)
                    break;
                // Only the first result is checked because exactly one permission was requested.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Log.d(this.getClass().getSimpleName(), "coarse location permission granted");
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.dialog_permissions_required_title));
                    builder.setMessage(getString(R.string.dialog_permissions_required_message));
                    // A null listener means OK just closes the dialog, and the permission is not
                    // asked for again from here.
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            }
        }
    }
}
