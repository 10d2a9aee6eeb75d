/*
 * Presenter and view interfaces for the cannot-register screen; the view declares nothing.
 */
package com.velsazo.mijnstucommapp.controller.screens.presenceregistration.cant_register;

public interface PresenceRegistrationCantRegisterContract {

    interface Presenter {
        void start();
    }

    interface View {
    }
}
