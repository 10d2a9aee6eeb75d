/*
 * Pairs the register screen's view, which shows one event, with a presenter that starts it and
 * handles the register button.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.register;

import com.velsazo.framework.timetable.SCFEvent;

public interface PresenceRegistrationRegisterContract {

    interface View {
        void setData(SCFEvent event);
    }

    interface Presenter {
        void start();
        void onRegisterButtonClicked();
    }
}
