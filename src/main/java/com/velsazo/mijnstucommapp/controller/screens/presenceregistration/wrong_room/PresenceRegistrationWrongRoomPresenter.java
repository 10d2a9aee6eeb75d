/*
 * Presenter for the wrong-room screen that keeps its view but does nothing when started, since the
 * screen shows fixed content.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.wrong_room;

public class PresenceRegistrationWrongRoomPresenter implements PresenceRegistrationWrongRoomContract.Presenter {

    private PresenceRegistrationWrongRoomContract.View view;

    public PresenceRegistrationWrongRoomPresenter(PresenceRegistrationWrongRoomContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
        // Nothing to do
    }
}
