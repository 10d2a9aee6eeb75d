package com.velsazo.mijnstucommapp.controller.screens.presenceregistration;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.utils.SCFAttributeUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.VelsazoApplication;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;

import okhttp3.RequestBody;

/**
 * This class manages all the timers by retrieving the relevant times from the PresenceRegistrationStateManager and setting the timers accordingly.
 */
public class PresenceRegistrationTimerManager implements PresenceRegistrationStateManager.StateUpdateListener {

    private final Runnable refresh;
    private PresenceRegistrationStateManager stateManager;
    private final Handler handler;
    public static final String TAG = "PresenceRegistrationTimerManager";
    private boolean leftEarlyTimerIsActive;
    private AlarmManager alarm;
    private PendingIntent pintent;
    private final int MAX_AWAY_TIME;
    private static final String KEY_ACTION = "com.velsazo.mijnstucommapp.presence_registration.LEFT_EARLY";

    /**
     * Registers itself as a listener here, so timers follow every state change from the start.
     */
    public PresenceRegistrationTimerManager(PresenceRegistrationStateManager stateManager) {
        this.stateManager = stateManager;
        this.stateManager.addStateUpdateListener(this);

        // The no-argument Handler binds to the current thread's Looper. The thread that first
        // loads PresenceRegistrationStateManager therefore needs one.
        handler = new Handler();
        leftEarlyTimerIsActive = false;
        // A single Runnable instance, so removeCallbacks(refresh) clears every pending post.
        refresh = () -> {
            stateManager.invalidate();

            Log.e(TAG, "Refresh timer finished ");

        };

        Context context = VelsazoApplication.getAppContext();
        MAX_AWAY_TIME = SCFAttributeUtils.getIntegerWithVisibilityCheck(SCFConfigHandler.getInstance()
                .getModule("module_presence_registration"), "maximum_allowed_away_time");
        alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Register the receiver such that the event can be processed even if the activity is not active
        BroadcastReceiver deregisterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context con, Intent intent) {
                int state = stateManager.determineState();
                Log.e(TAG, "Deregister timer ended, state: " + state);
                // Still away, or no longer measurable, when the allowed away time is up
                if (state == PresenceRegistrationStateManager.LEFT_EARLY || state == PresenceRegistrationStateManager.NO_BLUETOOTH_ENABLED
                        || state == PresenceRegistrationStateManager.NO_LOCATION_ENABLED) {
                    deRegister(stateManager.getRegisteredActiveEventId());
                }
            }
        };

        // Registered on the application context, so the alarm broadcast is handled whichever
        // screen is showing.
        // Not exported where the platform supports it, so only this app's own alarm reaches it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(deregisterReceiver, new IntentFilter(KEY_ACTION), Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            context.registerReceiver(deregisterReceiver, new IntentFilter(KEY_ACTION));
        }
        // The same request code and intent are used every time, so a new alarm replaces the
        // previous one and cancel() finds it.
        pintent = PendingIntent.getBroadcast(context, 0, new Intent(KEY_ACTION), 0);
    }

    /**
     * This method retrieves the times for the timers from the PresenceRegistrationStateManager and
     * sets the timers for certain events accordingly.
     *
     * @param newState The state that was passed on by the listener update in the StateUpdateListener interface
     */
    @Override
    public void onStateUpdated(int newState) {
        switch(newState) {
            case PresenceRegistrationStateManager.NO_ACTIVE_LECTURE:
                // Each of these states drops any pending refresh before scheduling the next
                // boundary.
                cancelRefreshTimer();
                setRefreshTimer(stateManager.getTimeToNextRegistrationPeriod());
                break;
            case PresenceRegistrationStateManager.CANNOT_REGISTER:
                cancelRefreshTimer();
                setRefreshTimer(stateManager.getTimeToEndEvent());
                break;
            case PresenceRegistrationStateManager.CAN_REGISTER:
                cancelRefreshTimer();
                setRefreshTimer(stateManager.getTimeToEndRegistrationPeriod());
                break;
            case PresenceRegistrationStateManager.WRONG_ROOM:
                cancelRefreshTimer();
                setRefreshTimer(stateManager.getTimeToEndRegistrationPeriod());
                break;
            case PresenceRegistrationStateManager.IN_CLASS:
                cancelRefreshTimer();
                cancelLeftEarlyTimer();
                setRefreshTimer(stateManager.getTimeToEndEvent());
                break;
            case PresenceRegistrationStateManager.LEFT_EARLY:
                // The pending refresh is left in place; only the away-time alarm is added.
                setStudentLeftEarlyTimer();
                break;
            case PresenceRegistrationStateManager.NO_BLUETOOTH_ENABLED:
                setRefreshTimer(stateManager.getTimeToEndRegistrationPeriod());
                setRefreshTimer(stateManager.getTimeToEndEvent());
                break;
            case PresenceRegistrationStateManager.NO_LOCATION_ENABLED:
                setRefreshTimer(stateManager.getTimeToEndRegistrationPeriod());
                setRefreshTimer(stateManager.getTimeToEndEvent());
                break;
        }
    }

    /**
     * This method cancels all pending refresh callbacks
     */
    private void cancelRefreshTimer() {
        handler.removeCallbacks(refresh);
    }

    /**
     * This method sets a new refresh timer for the state manager to update to the new state when the event is passed
     * @param ms The time in milliseconds after which the refresh timer is invoked
     */
    private void setRefreshTimer(long ms) {

        // -1 and 0 schedule nothing.
        if (ms > 0) {

            Log.e(TAG, "setRefreshTimer: " + ms / 1000 + " seconds");
            handler.postDelayed(refresh, ms);
        }

    }

    /**
     * This method cancels a left early event by removing the callback from the AlarmManager
     */
    private void cancelLeftEarlyTimer(){
        alarm.cancel(pintent);
        leftEarlyTimerIsActive = false;
        Log.e(TAG, "cancelLeftEarlyTimer: ");
    }

    /**
     * This method sets a student left early timer which is started when the student goes out of beacon range.
     * The timer fires after the maximum allowed away time has passed.
     */
    private void setStudentLeftEarlyTimer() {
        // The state manager reads this flag to keep LEFT_EARLY rather than NO_ACTIVE_LECTURE near
        // the end. Only the IN_CLASS path clears it.
        leftEarlyTimerIsActive = true;
        Log.e(TAG, "Set left early timer");

        if(Build.VERSION.SDK_INT >= 19) {
            // setExact is used because plain set() may be deferred from API 19 on. Seconds become
            // milliseconds, e.g. 600 gives 600,000 ms.
            alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MAX_AWAY_TIME * 1000, pintent);
        }
        else {
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MAX_AWAY_TIME * 1000, pintent);
        }
    }

    /**
     * This method sends a deregister request to the presence registration resource of the explorer API
     * by sending a JSON object containing the event id.
     *
     * @param eventId The id of the event of which the student must be deregistered
     */
    private void deRegister(int eventId) {
        Log.e(TAG, "deRegister: " + eventId);

        Context context = VelsazoApplication.getAppContext();
        // Prepare JSON body
        Gson gson = new Gson();
        JsonObject obj = new JsonObject();
        obj.addProperty("event_id", eventId);
        RequestBody body = RequestBody.create(SCFApi.JSON, gson.toJson(obj));

        // Send the DELETE request
        SCFExplorerApi api = SCFExplorerApi.getInstance();

        api.deleteRequest(
                context.getString(R.string.explorer_resource_presence_registration),
                body,
                new SCFInstitutionResponseHandler() {
                    @Override
                    public void onSuccess(Object... objects) {
                        // The local registration is removed only on success.
                        stateManager.deregisterEvent(eventId);
                    }

                    @Override
                    public void onFailure(String s, boolean b) {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete() {

                        // Runs after success or failure, so the state is recomputed either way.
                        stateManager.invalidate();
                    }
                }
        );
    }


    public boolean isLeftEarlyTimerActive() {
        return leftEarlyTimerIsActive;
    }
}
