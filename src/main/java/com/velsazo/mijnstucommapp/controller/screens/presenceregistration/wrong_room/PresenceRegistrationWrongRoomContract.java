/*
 * Declares an empty wrong-room view and a presenter that only starts.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.wrong_room;

public interface PresenceRegistrationWrongRoomContract {

    interface View {

    }

    interface Presenter {
        void start();
    }
}
