package com.velsazo.mijnstucommapp.presenters;

import android.support.annotation.NonNull;
import android.util.Log;

import com.velsazo.framework.forcedupdate.SCFAppVersion;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;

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
        // The same part-by-part comparison as the forced update at start. A non-numeric part such
        // as "1b" throws NumberFormatException.
        return SCFConfigHandler.isUpdateRequired(storeVersion, appVersionOfUser);
    }
}
