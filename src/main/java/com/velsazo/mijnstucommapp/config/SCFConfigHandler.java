package com.velsazo.mijnstucommapp.config;

import android.content.Context;
import android.util.Log;

import com.velsazo.framework.config.SCFConfig;
import com.velsazo.framework.config.SCFConfigInterface;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.config.SCFSettings;
import com.velsazo.framework.forcedupdate.SCFAppVersion;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.mijnstucommapp.utils.PackageInfoUtil;

/**
 * Configuration handler to obtain general configuration
 */
public class SCFConfigHandler {
    /**
     * Null until setInstanceWithContext has run.
     */
    private static SCFConfigHandler instance;
    public final String TAG = this.getClass().getSimpleName();

    private SCFConfigInterface configInterface;

    /**
     * Constructor will decide which interface wil be used
     *
     * @param context context
     */
    private SCFConfigHandler(Context context) {
        // A stored config selects remote behaviour. Without one, colours and modules come from app
        // resources.
        SCFConfig config = SCFFileLocalStorage.getInstance().getConfig();

        if (config != null) {
            configInterface = new SCFConfigRemote(config);
        } else {
            configInterface = new SCFConfigLocal(context);
        }
    }

    /**
     * Get instance
     * @return config
     */
    public static SCFConfigHandler getInstance() {
        // Returns null if setInstanceWithContext has not been called yet.
        return instance;
    }

    /**
     * Set instance with context
     * @param applicationContext context
     * @return config handler
     */
    public static SCFConfigHandler setInstanceWithContext(Context applicationContext) {
        // Only the first call builds the handler. Contexts passed in later calls are ignored.
        if (instance == null) {
            instance = new SCFConfigHandler(applicationContext);
        }

        return instance;
    }


    /**
     * Remote config interface configuration
     */
    public void updateConfigRemoteInterface() {
        // Rebuilds from storage even when already remote. A missing config is only logged, and the
        // current interface stays.
        SCFConfig config = SCFFileLocalStorage.getInstance().getConfig();

        if (config != null) {
            configInterface = new SCFConfigRemote(config);
        } else {
            Log.e(TAG, "SCFConfigHandler: updateConfigRemoteInterface: Unable to update interface: Config == NULL?!");
        }
    }

    /**
     * Will set the configuration to be behaviour remote
     */
    public void setConfigBehaviourRemote() {
        // When already remote, the existing interface is kept, so a newer stored config is not
        // picked up here. refreshExternalConfig always rebuilds.
        if (!(configInterface instanceof SCFConfigRemote)) {
            SCFConfig config = SCFFileLocalStorage.getInstance().getConfig();

            if (config != null) {
                configInterface = new SCFConfigRemote(config);
            }
        }
    }

    /**
     * Refresh external config
     */
    public void refreshExternalConfig() {
        SCFConfig config = SCFFileLocalStorage.getInstance().getConfig();

        if (config != null) {
            configInterface = new SCFConfigRemote(config);
        }
    }

    /**
     * Check if this instance has an external config
     * @return boolean
     */
    public boolean hasConfig() {
        // Reads storage on every call, whichever interface is currently active.
        return (SCFFileLocalStorage.getInstance().getConfig() != null);
    }

    /**
     * Check if this app requires a force update
     * @return boolean
     */
    public boolean doesAppRequireForcedUpdate() {
        String minimumVersion = null;
        String currentVersion = null;

        // Any exception, such as a null app version, a null minimum version or a non-numeric part,
        // is treated as no update required.
        try {
            currentVersion = PackageInfoUtil.getBuildConfigVersionName();
            minimumVersion = getAppVersion().getMinimumVersion();

            return isUpdateRequired(minimumVersion, currentVersion);
        } catch (Exception e) {
            Log.e("SCFConfigHandler", "doesAppRequireForcedUpdate: caught exception. minimumVersion=" + minimumVersion +
                    " currentVersion=" + currentVersion);

            return false;
        }
    }

    /**
     * Check if an update is required
     *
     * @param minimumVersion   minimum version available
     * @param currentAppVersion current app version
     * @return boolean if required or not
     */
    public static boolean isUpdateRequired(String minimumVersion, String currentAppVersion) {
        // split takes a regex, so the dot must be escaped.
        String[] minimumArray = minimumVersion.split("\\.");
        String[] currentVersionArray = currentAppVersion.split("\\.");

        // Versions with different part counts are compared with missing parts taken as 0. For
        // example, "2.0" against "1.9.9" returns true.
        for (int i = 0; i < Math.max(minimumArray.length, currentVersionArray.length); i++) {
            int minimumPart = i < minimumArray.length ? Integer.parseInt(minimumArray[i]) : 0;
            int currentPart = i < currentVersionArray.length ? Integer.parseInt(currentVersionArray[i]) : 0;

            // Compares part by part from the left. "1.4.0" against "1.3.9": 1 equals 1, then 4
            // > 3 gives true.
            if (minimumPart > currentPart) {
                return true;
            }
            // A higher component decides the comparison; later components no longer matter
            if (minimumPart < currentPart) {
                return false;
            }
        }

        // Equal versions also end here, so no update is required.
        return false;
    }

    /**
     * Set local config behaviour
     */
    public void setConfigBehaviourLocal(Context context) {
        // Rebuilds from the given context only when the current interface is not already local.
        if (!(configInterface instanceof SCFConfigLocal)) {
            configInterface = new SCFConfigLocal(context);
        }
    }

    public int getPrimaryColor() {
        return configInterface.getPrimaryColor();
    }

    public int getSecondaryColor() {
        return configInterface.getSecondaryColor();
    }

    public int getToolbarColor() {
        return configInterface.getToolbarColor();
    }

    public int getToolbarTextColor() {
        return configInterface.getToolbarTextColor();
    }

    public int getStatusBarColor() {
        return configInterface.getStatusBarColor();
    }

    public int getColorButtonFaq() {
        return configInterface.getColorButtonFaq();
    }

    public int getColorButtonLogin() {
        return configInterface.getColorButtonLogin();
    }

    public int getColorBackgroundLogin() {
        return configInterface.getColorBackgroundLogin();
    }

    public int getColorLaunchScreen() {
        return configInterface.getColorLaunchScreen();
    }

    public SCFSettings getSettings() {
        return configInterface.getSettings();
    }

    public SCFModule getDashboard() {
        return configInterface.getDashboard();
    }

    public SCFModule getSettingsModule() {
        return configInterface.getSettingsModule();
    }

    public SCFModule getMenu() {
        return configInterface.getMenu();
    }

    public SCFModule[] getModules() {
        return configInterface.getModules();
    }

    public SCFModule getModule(String string) {
        return configInterface.getModule(string);
    }

    public SCFAppVersion getAppVersion() {
        return configInterface.getAppVersion();
    }
}
