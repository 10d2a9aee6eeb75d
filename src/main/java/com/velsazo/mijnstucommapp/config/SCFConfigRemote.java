/*
 * Exposes a configuration read from a stored SCFConfig. The constructor takes its settings, module
 * array and app version once. Colour getters parse the colour strings held in the settings, and
 * module lookups search the top-level module array by name. Unlike the local variant, nothing here
 * falls back to defaults.
 */
package com.velsazo.mijnstucommapp.config;

import android.graphics.Color;

import com.velsazo.framework.config.SCFConfig;
import com.velsazo.framework.config.SCFConfigInterface;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.config.SCFSettings;
import com.velsazo.framework.forcedupdate.SCFAppVersion;

/**
 * Configure remote app settings
 */
public class SCFConfigRemote implements SCFConfigInterface {
    private SCFSettings settings;
    private SCFModule[] modules;
    private SCFAppVersion appVersion;

    /**
     * References are taken at construction, so a newer stored config is only seen through a new
     * instance.
     */
    public SCFConfigRemote(SCFConfig config) {
        this.settings = config.getSettings();
        this.modules = config.getModules();
        this.appVersion = config.getAppVersion();
    }

    @Override
    public int getPrimaryColor() {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on a string it cannot read, so a bad value in the config
        // surfaces as an exception here.
        return Color.parseColor(settings.getPrimary());
    }

    @Override
    public int getSecondaryColor() {
        return Color.parseColor(settings.getSecondary());
    }

    @Override
    public int getToolbarColor() {
        return Color.parseColor(settings.getToolbar());
    }

    @Override
    public int getToolbarTextColor() {
        return Color.parseColor(settings.getColorToolbarText());
    }

    @Override
    public int getStatusBarColor() {
        return Color.parseColor(settings.getStatusBar());
    }

    @Override
    public int getColorButtonFaq() {
        return Color.parseColor(settings.getButtonFaq());
    }

    @Override
    public int getColorButtonLogin() {
        return Color.parseColor(settings.getButtonLogin());
    }

    @Override
    public int getColorBackgroundLogin() {
        return Color.parseColor(settings.getColorBackgroundLogin());
    }

    @Override
    public int getColorLaunchScreen() {
        return Color.parseColor(settings.getLaunchScreen());
    }

    @Override
    public SCFSettings getSettings() {
        return settings;
    }

    @Override
    public SCFModule getDashboard() {
        return getModule("dashboard");
    }

    @Override
    public SCFModule getSettingsModule() {
        return getModule("module_settings");
    }

    @Override
    public SCFModule getMenu() {
        return getModule("menu");
    }

    @Override
    public SCFModule[] getModules() {
        return modules;
    }

    @Override
    public SCFModule getModule(String string) {
        // Returns the first top-level module whose name equals the argument, or null when none
        // matches; child modules are not searched.
        for (SCFModule module : modules) {
            if (module.getName().equals(string)) {
                return module;
            }
        }

        return null;
    }

    @Override
    public SCFAppVersion getAppVersion() {
        return appVersion;
    }
}
