/*
 * Drives the main presence-registration screen by mapping integer states from the shared state
 * manager to the fragment that is shown. The constructor subscribes to state updates and builds a
 * sensor receiver around the same manager. The start method registers that receiver, shows the
 * current state and fetches today's timetable. Fetched events go to the state manager, and its
 * state updates come back through onStateUpdated to showView. The stop method undoes the receiver
 * registration and the listener subscription.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.main;

import android.util.Log;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.PresenceRegistrationSensorStateReceiver;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.PresenceRegistrationStateManager;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.bluetooth.PresenceRegistrationBluetoothFragment;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.cant_register.PresenceRegistrationCantRegisterFragment;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.in_class.PresenceRegistrationInClassFragment;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.left_early.PresenceRegistrationLeftEarlyFragment;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.location.PresenceRegistrationLocationFragment;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.no_active_lecture.PresenceRegistrationNoLectureFragment;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.register.PresenceRegistrationRegisterFragment;
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.wrong_room.PresenceRegistrationWrongRoomFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;

public class PresenceRegistrationPresenter implements PresenceRegistrationContract.Presenter, PresenceRegistrationStateManager.StateUpdateListener {
    private static final String TAG = PresenceRegistrationPresenter.class.getSimpleName();
    private PresenceRegistrationContract.View view;
    /**
     * Built around the shared state manager, registered in start and deregistered in stop.
     */
    private PresenceRegistrationSensorStateReceiver sensorStateReceiver;
    private PresenceRegistrationStateManager stateManager;
    /**
     * Starts as DETECT and is changed only through setBeaconState or direct assignment.
     */
    public BeaconState beaconState = BeaconState.DETECT;

    public PresenceRegistrationPresenter(PresenceRegistrationContract.View view){
        this.view = view;

        stateManager = PresenceRegistrationStateManager.getInstance();
        // Subscribes at construction rather than in start, and stop removes the subscription.
        stateManager.addStateUpdateListener(this);
        sensorStateReceiver = new PresenceRegistrationSensorStateReceiver(stateManager);
    }

    @Override
    public void start() {
        view.registerReceiver(sensorStateReceiver);
        int state = stateManager.determineState();
        // A result of -1 shows nothing and leaves whatever fragment is already displayed.
        if(state != -1)
            showView(state);
        // The fetch is issued after the initial state has been shown.
        doNetworkCall();
    }

    @Override
    public void stop() {
        view.deregisterReceiver(sensorStateReceiver);
        stateManager.removeStateUpdateListener(this);
    }

    @Override
    public void onUserRefresh() {
        // The refresh indicator is turned off in the response handler's onComplete.
        doNetworkCall();
    }

    @Override
    public void resume() {
        // The returned state is not used here.
        stateManager.determineState();
    }

    /**
     * Do the network call to get the timetable, and only the timetable for today!
     */
    private void doNetworkCall(){
        // The window runs from the current UTC instant to 23:59:59 of the day given by new
        // DateTime() in the default time zone.
        DateTime now = SCFDateTime.getCurrentUTCTime();
        DateTime later = new DateTime().withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        HashMap<String, String> params = new HashMap<>();

        //Timestamps are sent in seconds
        params.put("start_date", String.valueOf(now.getMillis() / 1000));
        // Integer division drops the milliseconds, so for example 90,500 ms is sent as "90".
        params.put("end_date", String.valueOf(later.getMillis() / 1000));

        // HARD_FORCE is passed as the load mode for every fetch, both on start and on user
        // refresh.
        SCFExplorerApi.getInstance().getRequest(R.string.explorer_resource_timetable, ForceLoad.HARD_FORCE, params, new SCFInstitutionResponseHandler(){

            @Override
            public void onSuccess(Object... objects) {
                //Update events
                ArrayList events = (ArrayList)objects[0];
                // The first response object is cast to a raw ArrayList of events and handed to the
                // state manager.
                stateManager.setEvents(events);
            }

            @Override
            public void onStart() {}

            @Override
            public void onComplete() {
                //Stop the refresh indicator
                view.setRefreshing(false);
            }

            @Override
            public void onFailure(String message, boolean retry) {}
        });
    }

    @Override
    public void onStateUpdated(int newState) {
        showView(newState);
    }

    /**
     * Show the view according to state
     */
    private void showView(int state){
        Log.e(TAG, "showView for state: " + state);
        // Each matching case creates a new fragment instance, and a value that matches no case
        // changes nothing.
        switch(state){
            case PresenceRegistrationStateManager.NO_ACTIVE_LECTURE:
                view.showFragment(PresenceRegistrationNoLectureFragment.newInstance());
                break;
            case PresenceRegistrationStateManager.CANNOT_REGISTER:
                view.showFragment(PresenceRegistrationCantRegisterFragment.newInstance());
                break;
            case PresenceRegistrationStateManager.WRONG_ROOM:
                view.showFragment(PresenceRegistrationWrongRoomFragment.newInstance());
                break;
            case PresenceRegistrationStateManager.CAN_REGISTER:
                view.showFragment(PresenceRegistrationRegisterFragment.newInstance());
                break;
            case PresenceRegistrationStateManager.IN_CLASS:
                view.showFragment(PresenceRegistrationInClassFragment.newInstance());
                break;
            case PresenceRegistrationStateManager.LEFT_EARLY:
                view.showFragment(PresenceRegistrationLeftEarlyFragment.newInstance());
                break;
            case PresenceRegistrationStateManager.NO_BLUETOOTH_ENABLED:
                view.showFragment(PresenceRegistrationBluetoothFragment.newInstance());
                break;
            case PresenceRegistrationStateManager.NO_LOCATION_ENABLED:
                view.showFragment(PresenceRegistrationLocationFragment.newInstance());
                break;
        }
    }

    /**
     * Stores the new beacon state, then invalidates the shared state manager.
     */
    public void setBeaconState(BeaconState state){
        beaconState = state;
        stateManager.invalidate();
    }

    /**
     * Beacon detection phases, with DETECT as the initial value of the field above.
     */
    public enum BeaconState{
        DETECT,
        IN_RANGE,
        OUTSIDE_RANGE
    }
}
