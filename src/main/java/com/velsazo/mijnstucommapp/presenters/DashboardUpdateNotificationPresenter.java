/*
 * Forwards each update-notification action to its view and keeps no state besides the view
 * reference.
 */
package com.velsazo.mijnstucommapp.presenters;

public class DashboardUpdateNotificationPresenter implements DashboardForcedUpateNotificationContract.Presenter {

    private DashboardForcedUpateNotificationContract.View view;

    public DashboardUpdateNotificationPresenter(DashboardForcedUpateNotificationContract.View view) {
        this.view = view;
    }

    @Override
    public void openPlayStore() {
        view.showPlayStore();
    }

    @Override
    public void closeView() {
        // The prompted state is saved first, and only then does the view animate closed.
        view.persistPromptedState();
        view.closeViewWithAnimation();
    }
}
