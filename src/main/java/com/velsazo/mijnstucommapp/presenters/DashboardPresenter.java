package com.velsazo.mijnstucommapp.presenters;

import android.support.annotation.NonNull;
import android.util.Log;

import com.velsazo.framework.forcedupdate.SCFAppVersion;

/**
 * Dashboard presenter.
 */
public class DashboardPresenter implements DashboardContract.Presenter {

    private DashboardContract.View view;

    /**
     * Sets the view.
     * @param view
     */
    public DashboardPresenter(DashboardContract.View view) {
        this.view = view;
    }

    /**
     * Attempts to open the forced update card view.
     * @param storeVersion AppVersion object.
     * @param installedVersion string
     */
    @Override
    public void openForcedUpdateCardView(@NonNull SCFAppVersion storeVersion, @NonNull String installedVersion) {
        if (shouldShowUpdateCardView(storeVersion, installedVersion)) {
            view.showForcedUpdateCardView();
        }
    }

    /**
     * Attempts to open the forced update modal.
     * @param appVersion AppVersion object.
     * @param appVersionOfUser user's App Version.
     */
    @Override
    public void openForcedUpdateModalView(final SCFAppVersion appVersion, String appVersionOfUser) {
        if (shouldShowForcedUpdateModalView(appVersion, appVersionOfUser)) {
            view.showForcedUpdateModalView();
        }
    }

    /**
     * The card check uses the store version. Null or empty version data logs an error and returns
     * false, so no card is shown.
     */
    @Override
    public boolean shouldShowUpdateCardView(SCFAppVersion appVersion, String appVersionOfUser) {
        if (appVersion != null) {
            if(appVersion.getStoreVersion() != null) {
                if (!appVersion.getStoreVersion().isEmpty()) {
                    return shouldUpdate(appVersion.getStoreVersion(), appVersionOfUser);
                }
            }
        }

        Log.e("DashboardPresenter", "Couldn't get a value for appVersion. Needs inspection. " +
                "Returning false and not showing update card.");
        return false;
    }

    /**
     * The modal check uses the minimum version, so the modal appears only when the installed
     * version is below it. Missing or empty data returns false.
     */
    @Override
    public boolean shouldShowForcedUpdateModalView(SCFAppVersion appVersion, String appVersionOfUser) {
        if (appVersion != null) {
            if (appVersion.getMinimumVersion() != null) {
                if (!appVersion.getMinimumVersion().isEmpty()) {
                    return shouldUpdate(appVersion.getMinimumVersion(), appVersionOfUser);
                }
            }
        }

        Log.e("DashboardPresenter", "Couldn't get a value for appVersion. Needs inspection. " +
                "Returning false and not showing update card.");
        return false;
    }

    /**
     * Returns true if the current installed version of the app is lower than the one in the
     * play store.
     * @return
     */
    public boolean shouldUpdate(String storeVersion, String appVersionOfUser) {
        // Compares dot-separated numeric parts from left to right. Example: store "2.1.0" against
        // user "2.0.9" gives 2 = 2, then 1 > 0, so true. "2.0" against "2.0" gives false.
        String[] storeArray = storeVersion.split("\\.");
        String[] appVersionOfUserArray = appVersionOfUser.split("\\.");

        // Versions with a different number of parts are compared with missing parts taken as 0,
        // e.g. "2.1" against "2.0.5" is compared as "2.1.0" against "2.0.5".
        // Loop through number.
        for (int i = 0; i < Math.max(storeArray.length, appVersionOfUserArray.length); i++) {
            // A non-numeric part such as "1b" makes Integer.parseInt throw
            // NumberFormatException. The split above needs a non-null user version.
            int storeNumber = i < storeArray.length ? Integer.parseInt(storeArray[i]) : 0;
            int appUserNumber = i < appVersionOfUserArray.length
                    ? Integer.parseInt(appVersionOfUserArray[i]) : 0;

            if (storeNumber > appUserNumber) {
                return true;
            }
            // User's number is larger so it doesn't make sense to continue.
            else if (appUserNumber > storeNumber) {
                return false;
            }
        }
        // Reached when all parts are equal.
        return false;
    }
}
