/*
 * Presenter for the cannot-register screen; it keeps the view reference, but start does no work,
 * so the screen stays static.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.cant_register;

public class PresenceRegistrationCantRegisterPresenter implements PresenceRegistrationCantRegisterContract.Presenter {


    private PresenceRegistrationCantRegisterContract.View view;

    public PresenceRegistrationCantRegisterPresenter(PresenceRegistrationCantRegisterContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {

    }
}
