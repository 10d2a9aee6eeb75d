/*
 * Interfaces for the left-early screen; the presenter pushes the remaining away time as text.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.left_early;

public interface PresenceRegistrationLeftEarlyContract {

    interface Presenter {
        void start();
    }

    interface View {
        void updateTextWithTime(String timeToRegister);
    }
}
