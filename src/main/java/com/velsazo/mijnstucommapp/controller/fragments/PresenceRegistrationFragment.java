/*
 * Hosts the presence registration screen, whose content the presenter decides. The presenter is
 * created and started in onCreate, resumed in each onResume and stopped in onDestroy. Through the
 * View contract it swaps child fragments into a container and registers or unregisters a sensor
 * state receiver on the activity. Pull-to-refresh is forwarded to the presenter. A debug spinner
 * listing every BeaconState lets the beacon state be set by hand.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.PresenceRegistrationSensorStateReceiver;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.main.PresenceRegistrationContract;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.main.PresenceRegistrationPresenter;
import com.velsazo.mijnstucommapp.utils.EnvironmentUtils;

import java.util.ArrayList;

public class PresenceRegistrationFragment extends DefaultFragment implements PresenceRegistrationContract.View, SwipeRefreshLayout.OnRefreshListener {

    private PresenceRegistrationContract.Presenter presenter;

    public static PresenceRegistrationFragment newInstance() {
        PresenceRegistrationFragment fragment = new PresenceRegistrationFragment();
        Bundle args = new Bundle();
        // Attaches an empty arguments bundle.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new PresenceRegistrationPresenter(this);

        presenter.start();

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only start, resume and stop reach the presenter from the lifecycle; there is no matching
        // pause call.
        presenter.resume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_presence_registration, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // swipeLayout is inherited, and this fragment is its refresh listener.
        swipeLayout = view.findViewById(R.id.swp_presence_registration);
        swipeLayout.setOnRefreshListener(this);

        Spinner spinner = view.findViewById(R.id.spinner_debug);
        setupDebugSpinner(spinner);

        // The debug spinner is only shown in environment 0
        setViewVisibility(
                EnvironmentUtils.getInstance(getResources()).getEnvironment() == 0,
                view.findViewById(R.id.spinner_debug_container));
    }


    /**
     * The adapter and the listener both use BeaconState.values(), so a spinner position equals the
     * enum's ordinal. A spinner also reports its initial selection once laid out, which pushes the
     * first state to the presenter. The listener casts the presenter to
     * PresenceRegistrationPresenter.
     */
    void setupDebugSpinner(Spinner spinner) {
        ArrayAdapter<PresenceRegistrationPresenter.BeaconState> adapter = new ArrayAdapter<>(getContext(),
                R.layout.support_simple_spinner_dropdown_item,
                PresenceRegistrationPresenter.BeaconState.values());

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((PresenceRegistrationPresenter) presenter).setBeaconState(PresenceRegistrationPresenter.BeaconState.values()[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity and resources are inherited fields.
        activity.setActionBarTitle(resources.getString(R.string.menu_presence_registration));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopped in onDestroy, pairing with the start in onCreate rather than with the view's
        // lifetime.
        presenter.stop();
    }

    @Override
    public void showFragment(Fragment fragment) {
        // Does nothing once the fragment is detached.
        if (isDetached()) return;

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace drops whatever child the container held, so one child shows at a time. Without a
        // back stack entry, Back does not return to the previous child.
        ft.replace(R.id.presence_registration_container, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.disallowAddToBackStack();
        // commitAllowingStateLoss does not throw after the fragment's state has been saved, but a
        // transaction committed then is missing from that saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void registerReceiver(PresenceRegistrationSensorStateReceiver presenceRegistrationSensorStateReceiver) {
        // Registers with the receiver's own filter. The same instance must later reach
        // deregisterReceiver, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        getActivity().registerReceiver(presenceRegistrationSensorStateReceiver, presenceRegistrationSensorStateReceiver.getIntentFilter());
    }

    @Override
    public void deregisterReceiver(PresenceRegistrationSensorStateReceiver presenceRegistrationSensorStateReceiver) {
        getActivity().unregisterReceiver(presenceRegistrationSensorStateReceiver);
    }

    @Override
    protected String nameInMenu() {
        return resources.getString(R.string.config_menu_presence_registration);
    }

    @Override
    public String getResourceUrl() {
        // Reports the timetable explorer resource as this screen's URL.
        return resources.getString(R.string.explorer_resource_timetable);
    }

    @Override
    public void updateContent(ArrayList<?> content) {
    }

    @Override
    public void onRefresh() {
        // A swipe only notifies the presenter; nothing else happens here.
        presenter.onUserRefresh();
    }
}
