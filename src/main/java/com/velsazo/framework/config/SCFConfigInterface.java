/*
 * Contract for a configuration source offering the same settings, module lookups and app version
 * that SCFConfig exposes, plus theme colours returned as int values instead of the strings
 * SCFSettings stores.
 */
package com.velsazo.framework.config;

import com.velsazo.framework.forcedupdate.SCFAppVersion;

public interface SCFConfigInterface {

	SCFSettings getSettings();

	int getPrimaryColor();

	int getSecondaryColor();

	int getToolbarColor();

	int getToolbarTextColor();

	int getStatusBarColor();

	int getColorButtonFaq();

	int getColorButtonLogin();

	int getColorLaunchScreen();

	int getColorBackgroundLogin();

	SCFModule getDashboard();

	SCFModule getSettingsModule();

	SCFModule getMenu();

	SCFModule[] getModules();

	SCFModule getModule(String name);

	SCFAppVersion getAppVersion();

}
