/*
 * Declares start and stop for the no-lecture presenter, and its view has no operations.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.no_active_lecture;

public interface PresenceRegistrationNoLectureContract {
    interface Presenter {
        void start();
        void stop();
    }

    interface View {

    }
}
