/*
 * Interfaces for the in-class screen; the presenter sends the view the class end time.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.in_class;

public interface PresenceRegistrationInClassContract {

    interface Presenter {
        void start();

        void stop();
    }

    interface View {
        void displayEndText(String endTime);
    }
}
