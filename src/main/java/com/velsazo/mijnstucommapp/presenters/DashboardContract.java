package com.velsazo.mijnstucommapp.presenters;

import com.velsazo.framework.forcedupdate.SCFAppVersion;

/**
 * Contains methods required for the dashboard.
 */
public interface DashboardContract {

    /**
     * Contact interface to display views controlled from the presenter to the view.
     */
    interface View {
        /**
         * Each show method is called only after the presenter's matching should-check returns
         * true.
         */
        void showForcedUpdateCardView();
        void showForcedUpdateModalView();
    }

    /**
     * General methods that simply control other objects. Contains basic dashboard logic.
     * In other words: if the forced update modal is valid to be shown, it will show it.
     */
    interface Presenter {
        /**
         * The open methods show their view only when the matching should-check returns true. The
         * card is checked against the store version and the modal against the minimum version.
         */
        void openForcedUpdateCardView(SCFAppVersion appVersion, String appVersionOfUser);
        void openForcedUpdateModalView(SCFAppVersion appVersion, String appVersionOfUser);
        boolean shouldShowUpdateCardView(SCFAppVersion appVersion, String appVersionOfUser);
        boolean shouldShowForcedUpdateModalView(SCFAppVersion appVersion, String appVersionOfUser);
    }
}
