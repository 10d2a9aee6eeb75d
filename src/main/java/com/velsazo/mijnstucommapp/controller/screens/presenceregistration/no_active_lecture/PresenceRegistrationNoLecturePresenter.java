package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.no_active_lecture;

/**
 * Presenter for the no-lecture screen. The screen shows only fixed content, so start() and stop()
 * do no work, and it never calls the view.
 */
public class PresenceRegistrationNoLecturePresenter implements PresenceRegistrationNoLectureContract.Presenter {

    private PresenceRegistrationNoLectureContract.View view;

    public PresenceRegistrationNoLecturePresenter(PresenceRegistrationNoLectureContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
