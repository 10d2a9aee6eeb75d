/*
 * Defines the view and presenter for the update notification, which either opens the store or
 * closes.
 */
package com.velsazo.mijnstucommapp.presenters;

public interface DashboardForcedUpateNotificationContract {

    interface View {
        void showPlayStore();
        void persistPromptedState();
        void closeViewWithAnimation();
    }

    interface Presenter {
        void openPlayStore();
        void closeView();
    }
}
