/*
 * Runs the away-time countdown behind the left-early screen and deregisters from the active event
 * when it runs out. The constructor captures the registered event id, subscribes to state updates
 * and builds a timer whose length comes from the module configuration. start begins the timer and
 * shows the full allowance, and every tick pushes the remaining whole seconds to the view as
 * words. On finish the state is checked again before a DELETE request may be sent, and a state
 * update of 4 cancels the timer and unsubscribes.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.left_early;

import android.content.Context;
import android.os.CountDownTimer;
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
import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.PresenceRegistrationStateManager;

import java.util.Locale;

import okhttp3.RequestBody;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormat;

/**
 * Counts down the allowed away time after a student leaves early. When the time runs out, the
 * active registered event may be deregistered, depending on the state. A state-4 update cancels the
 * countdown.
 */
public class PresenceRegistrationLeftEarlyPresenter implements PresenceRegistrationLeftEarlyContract.Presenter, PresenceRegistrationStateManager.StateUpdateListener {

    public static final String TAG = PresenceRegistrationLeftEarlyPresenter.class.getSimpleName();
    private static final int ONE_SEC = 1000;

    /**
     * Allowed away time in seconds, read from the presence module configuration; the timer
     * multiplies it by 1000.
     */
    private final int MAX_TIME_TO_LEAVE;
    private PresenceRegistrationLeftEarlyContract.View view;
    private CountDownTimer timer;
    private PresenceRegistrationStateManager stateManager;
    private int eventId;


    public PresenceRegistrationLeftEarlyPresenter(PresenceRegistrationLeftEarlyContract.View view) {
        this.view = view;
        stateManager = PresenceRegistrationStateManager.getInstance();
        // The active event that the user registered for is the one deregistered later.
        eventId = stateManager.getRegisteredActiveEventId();

        // Unsubscribing happens only in onStateUpdated, when state 4 arrives.
        stateManager.addStateUpdateListener(this);
        MAX_TIME_TO_LEAVE = SCFAttributeUtils.getIntegerWithVisibilityCheck(SCFConfigHandler.getInstance()
                .getModule("module_presence_registration"), "maximum_allowed_away_time");

        // Seconds become milliseconds; for example, 300 gives a run of 300,000 ms with a tick each
        // second.
        timer = new CountDownTimer(MAX_TIME_TO_LEAVE * 1000, ONE_SEC) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Drops the millisecond part so the text shows whole seconds; for example, 299,512
                // ms becomes 299,000, which prints in English as 4 minutes and 59 seconds.
                long newMillis = (millisUntilFinished / 1000) * 1000;
                Period period = new Period(newMillis);
                String text = PeriodFormat.wordBased(Locale.getDefault()).print(period);
                view.updateTextWithTime(text);
            }

            @Override
            public void onFinish() {
                Log.e(TAG, "finish timer");
                // The state is worked out again at expiry rather than assumed; only the four
                // states listed below lead to deregistration.
                int state = stateManager.determineState();
                // deregister unless the state manager reports another state than these
                switch (state) {
                    case PresenceRegistrationStateManager.LEFT_EARLY:
                    case PresenceRegistrationStateManager.NO_BLUETOOTH_ENABLED:
                    case PresenceRegistrationStateManager.NO_LOCATION_ENABLED:
                    case PresenceRegistrationStateManager.NO_ACTIVE_LECTURE:
                        deRegister();
                        break;
                }

                // The state is invalidated whether or not deregistration ran.
                stateManager.invalidate();
            }
        };
    }


    @Override
    public void start() {
        timer.start();
        Log.e(TAG, "start timer");
        // Shows the full allowance right away; for example, 300 seconds prints as 5 minutes.
        Period period = new Period(MAX_TIME_TO_LEAVE * 1000);
        String text = PeriodFormat.wordBased(Locale.getDefault()).print(period);
        view.updateTextWithTime(text);
    }

    private void deRegister() {
        Context appContext = VelsazoApplication.getAppContext();
        Gson gson = new Gson();
        JsonObject deRegisterJson = new JsonObject();
        // eventId was fixed in the constructor, so a later change of active event does not change
        // which event is deleted.
        deRegisterJson.addProperty("event_id", eventId);
        RequestBody body = RequestBody.create(SCFApi.JSON, gson.toJson(deRegisterJson));
        SCFExplorerApi.getInstance().deleteRequest(appContext.getString(R.string.explorer_resource_presence_registration), body, new SCFInstitutionResponseHandler() {
            @Override
            public void onSuccess(Object... data) {
                // The local state drops the event only after the server reports success.
                stateManager.deregisterEvent(eventId);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(String err, boolean isConnectionError) {
            }

            @Override
            public void onComplete() {
                // Invalidates the state once the request completes; onFailure itself does nothing.
                stateManager.invalidate();
            }
        });

    }

    @Override
    public void onStateUpdated(int state) {
        // state 4: the student is back in class
        if (state == 4) {
            timer.cancel();
            // After this, later state updates no longer reach this presenter.
            stateManager.removeStateUpdateListener(this);
            Log.e(TAG, "cancel timer");
        }
    }
}
