/*
 * Shows the enable-Bluetooth prompt by filling a shared layout with a Bluetooth image, a title and
 * a button label, and forwards button clicks to its presenter. The presenter is created and
 * started in onCreate, before any view exists, and it holds this fragment as its view.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.bluetooth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsazo.mijnstucommapp.R;

public class PresenceRegistrationBluetoothFragment extends Fragment implements PresenceRegistrationBluetoothContract.View {

    private PresenceRegistrationBluetoothContract.Presenter presenter;

    public static PresenceRegistrationBluetoothFragment newInstance() {
        Bundle args = new Bundle();
        PresenceRegistrationBluetoothFragment fragment = new PresenceRegistrationBluetoothFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built here rather than in onViewCreated, so it is already set when the
        // click listener there first uses it.
        presenter = new PresenceRegistrationBluetoothPresenter(this);
        presenter.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The wrong-settings layout is shared; onViewCreated fills in its image, title and button
        // for the Bluetooth case.
        return inflater.inflate(R.layout.fragment_presence_registration_wrong_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView image = (ImageView) view.findViewById(R.id.iv_presence_action);
        image.setImageResource(R.drawable.ic_bluetooth_illustration);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_presence_action_title);
        tvTitle.setText(R.string.presence_registration_enable_bluetooth);
        Button btnSettings = (Button) view.findViewById(R.id.btn_settings);
        btnSettings.setText(R.string.presence_registration_button_enable_bluetooth);
        // The clicked view, named admin, is ignored, and every click goes to the presenter.
        btnSettings.setOnClickListener(admin -> presenter.onSettingsButtonClicked());
    }
}
