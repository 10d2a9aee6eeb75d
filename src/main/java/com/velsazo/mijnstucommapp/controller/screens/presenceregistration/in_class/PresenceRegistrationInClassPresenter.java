/*
 * Works out when the current class ends from the state manager's remaining time and hands it to
 * the view as an HH:mm string; stop does nothing.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.in_class;

import com.velsazo.mijnstucommapp.controller.screens.presenceregistration.PresenceRegistrationStateManager;

import org.joda.time.DateTime;

public class PresenceRegistrationInClassPresenter implements PresenceRegistrationInClassContract.Presenter {

    public static final String TAG = PresenceRegistrationInClassPresenter.class.getSimpleName();
    private PresenceRegistrationInClassContract.View view;


    public PresenceRegistrationInClassPresenter(PresenceRegistrationInClassContract.View view) {
        this.view = view;
    }


    @Override
    public void start() {
        PresenceRegistrationStateManager stateManager = PresenceRegistrationStateManager.getInstance();
        long time = stateManager.getTimeToEndEvent();
        // Adds the remaining milliseconds to the current time; for example, 1,800,000 ms at 14:00
        // gives 14:30. The end time is computed once, at start, and is not refreshed.
        DateTime endTime = new DateTime().plusMillis((int) time);
        view.displayEndText(endTime.toString("HH:mm"));
    }

    @Override
    public void stop() {
    }
}
