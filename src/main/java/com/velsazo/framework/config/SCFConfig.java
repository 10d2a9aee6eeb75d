/*
 * Root object that Gson fills from the JSON configuration under the keys settings, modules and
 * app_version. The dashboard, settings and menu accessors each pass a fixed name to getModule,
 * which searches the modules array.
 */
package com.velsazo.framework.config;

import com.google.gson.annotations.SerializedName;
import com.velsazo.framework.constants.config.SCFModuleNameConstants;
import com.velsazo.framework.forcedupdate.SCFAppVersion;

public class SCFConfig {

    @SerializedName("settings")
    private SCFSettings settings;

    @SerializedName("modules")
    private SCFModule[] modules;

    @SerializedName("app_version")
    private SCFAppVersion appVersion;

    public SCFSettings getSettings() {
        return settings;
    }

    public void setSettings(SCFSettings settings) {
        this.settings = settings;
    }

    public SCFModule getDashboard() {
        return this.getModule("dashboard");
    }

    /**
     * Uses the literal module_settings, not SCFModuleNameConstants.SETTINGS, whose value is
     * menu_settings, so the two reach different modules.
     */
    public SCFModule getSettingsModule() { return this.getModule("module_settings"); }

    public SCFModule getMenu() {
        return this.getModule(SCFModuleNameConstants.MENU);
    }

    public SCFModule[] getModules() {
        return modules;
    }

    /**
     * Returns the first module whose name equals the argument, or null if none does; modules must
     * already be set and each entry needs a non-null name, as the loop reads both without checks.
     */
    public SCFModule getModule(String name) {
        for (SCFModule module : this.modules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        return null;
    }

    public void setModules(SCFModule[] modules) {
        this.modules = modules;
    }

    /**
     *  set app versions
     * @param appVersion
     */
    public void setAppVersion(SCFAppVersion appVersion){
        this.appVersion = appVersion;
    }

    /**
     * get app Versions
     * @return
     */
    public SCFAppVersion getAppVersion(){
        return this.appVersion;
    }
}
