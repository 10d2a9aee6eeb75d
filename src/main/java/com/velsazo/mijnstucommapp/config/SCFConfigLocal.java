/*
 * Builds a fixed, in-code configuration from app resources. The constructor sets the client name
 * from a string resource and assembles three top-level modules (menu, dashboard, settings), each
 * with child modules built by the configure helpers. Colour getters resolve colour resources by
 * name through getColorFromResource, which falls back to the primary colour. The menu, dashboard
 * and settings lookups all go through getModule's name search, and the Context is kept for the
 * colour lookups.
 */
package com.velsazo.mijnstucommapp.config;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.velsazo.framework.config.SCFConfigInterface;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.config.SCFSettings;
import com.velsazo.framework.forcedupdate.SCFAppVersion;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;

/**
 * Configure local settings. These settings are used when no stored config is available
 */
public class SCFConfigLocal implements SCFConfigInterface {

    /**
     * Kept so every colour getter can resolve resources after construction.
     */
    private Context context;
    private SCFSettings settings;
    private SCFModule[] modules;

    /**
     * All modules are built here once, so getters return these same objects on every call rather
     * than fresh copies.
     */
    public SCFConfigLocal(Context context) {
        this.context = context;

        Resources res = context.getResources();
        this.settings = new SCFSettings();


        //General
        this.settings.setClientName(res.getString(R.string.main_description));

        // The names set here are the keys that getDashboard, getSettingsModule and getMenu search
        // for; renaming one makes that getter return null.
        this.modules = new SCFModule[3];
        this.modules[0] = new SCFModule();
        this.modules[0].setName("menu");
        this.modules[0].setClassName("Menu");
        this.modules[0].setOrdering(0);
        this.modules[0].setModule(configureMenuModules());

        this.modules[1] = new SCFModule();
        this.modules[1].setName("dashboard");
        this.modules[1].setClassName("Dashboard");
        this.modules[1].setOrdering(1);
        this.modules[1].setModule(configureDashboardModules());

        this.modules[2] = new SCFModule();
        this.modules[2].setName("module_settings");
        this.modules[2].setClassName("Settings");
        this.modules[2].setOrdering(10);
        this.modules[2].setModule(configureSettingsModules());
    }

    @Override
    public int getPrimaryColor() {
        // Primary and secondary use fixed resource ids directly, so they skip the name lookup and
        // its fallback.
        return ContextCompat.getColor(context, R.color.primary_color);
    }

    @Override
    public int getSecondaryColor() {
        return ContextCompat.getColor(context, R.color.secondary_color);
    }

    @Override
    public int getToolbarColor() {
        // Resolved by name at runtime; if no colour named color_tool_bar exists, the primary
        // colour is used instead.
        return ContextCompat.getColor(context, getColorFromResource("color_tool_bar"));
    }

    @Override
    public int getToolbarTextColor() {
        return ContextCompat.getColor(context, getColorFromResource("color_tool_bar_text"));
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(context, getColorFromResource("color_status_bar"));
    }

    @Override
    public int getColorButtonFaq() {
        return ContextCompat.getColor(context, getColorFromResource("color_button_faq"));
    }

    @Override
    public int getColorButtonLogin() {
        return ContextCompat.getColor(context, getColorFromResource("color_button_login"));
    }

    @Override
    public int getColorBackgroundLogin() {
        return ContextCompat.getColor(context, getColorFromResource("color_background_login"));
    }

    @Override
    public int getColorLaunchScreen() {
        return ContextCompat.getColor(context, getColorFromResource("color_launch_screen"));
    }

    @Override
    public SCFSettings getSettings() {
        return settings;
    }

    @Override
    public SCFModule getDashboard() {
        // Resolves through getModule, so it returns the entry named dashboard that the constructor
        // built.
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
    public SCFAppVersion getAppVersion() {
        // Not applicable for local behaviour
        return new SCFAppVersion();
    }

    @Override
    public SCFModule getModule(String string) {
        // Linear scan that returns the first module whose name matches exactly. For example,
        // getModule("dashboard") returns modules[1], while a child name such as
        // "dashboard_shortcuts" returns null because only the three top-level entries are
        // searched.
        for (SCFModule module : modules) {
            if (module.getName().equals(string)) {
                return module;
            }
        }

        return null;
    }

    /**
     * Get color resource id by name, falling back to the primary color
     * @param string Name of the color to get
     * @return id of color
     */
    private int getColorFromResource(String string) {
        // A result of 0 is treated as not found. For "color_button_faq" with no matching field in
        // R.color, id is 0 and R.color.primary_color is returned, so ContextCompat.getColor still
        // receives a resource id.
        int id = SCFUtils.getId(string, R.color.class);

        if (id == 0) {
            return R.color.primary_color;
        } else {
            return id;
        }
    }

    /**
     * Configure Menu Modules
     * @return menu module array
     */
    private SCFModule[] configureMenuModules() {
        // Two menu entries, dashboard and settings, with ordering values 0 and 10.
        SCFModule[] arraySCFModule = new SCFModule[2];

        arraySCFModule[0] = new SCFModule();
        arraySCFModule[0].setName("menu_dashboard");
        arraySCFModule[0].setClassName("Dashboard");
        arraySCFModule[0].setIcon("ic_dashboard");
        arraySCFModule[0].setColorBackground("#FFFFFFFF");
        arraySCFModule[0].setColorIcon("#FFFFFFFF");
        arraySCFModule[0].setOrdering(0);

        arraySCFModule[1] = new SCFModule();
        arraySCFModule[1].setName("menu_settings");
        arraySCFModule[1].setClassName("Settings");
        arraySCFModule[1].setIcon("ic_settings");
        arraySCFModule[1].setColorBackground("#FFFFFFFF");
        arraySCFModule[1].setColorIcon("#FFFFFFFF");
        arraySCFModule[1].setOrdering(10);

        return arraySCFModule;
    }

    /**
     * Configure Dashboard Modules
     * @return Dashboard module array
     */
    private SCFModule[] configureDashboardModules() {
        // The dashboard holds a single shortcuts container; its three children are attached at the
        // end.
        SCFModule[] arraySCFModule = new SCFModule[1];

        arraySCFModule[0] = new SCFModule();
        arraySCFModule[0].setName("dashboard_shortcuts");
        arraySCFModule[0].setClassName("Shortcuts");
        arraySCFModule[0].setColorBackground("#FFFFFFFF");
        arraySCFModule[0].setColorIcon("#FFFFFFFF");
        arraySCFModule[0].setOrdering(0);

        // Each shortcut gets its own background colour as an 8-digit hex string, and the three
        // have ordering values 0, 1 and 2.
        SCFModule[] subArraySCFModule = new SCFModule[3];
        subArraySCFModule[0] = new SCFModule();
        subArraySCFModule[0].setName("dashboard_shortcut_timetable");
        subArraySCFModule[0].setClassName("Timetable");
        subArraySCFModule[0].setIcon("ic_timetable_dashboard");
        subArraySCFModule[0].setColorBackground("#FFef6c36");
        subArraySCFModule[0].setColorIcon("#FFFFFFFF");
        subArraySCFModule[0].setOrdering(0);

        subArraySCFModule[1] = new SCFModule();
        subArraySCFModule[1].setName("dashboard_shortcut_results");
        subArraySCFModule[1].setClassName("Results");
        subArraySCFModule[1].setIcon("ic_results_dashboard");
        subArraySCFModule[1].setColorBackground("#FF45b575");
        subArraySCFModule[1].setColorIcon("#FFFFFFFF");
        subArraySCFModule[1].setOrdering(1);

        subArraySCFModule[2] = new SCFModule();
        subArraySCFModule[2].setName("dashboard_shortcut_settings");
        subArraySCFModule[2].setClassName("Settings");
        subArraySCFModule[2].setIcon("ic_settings_dashboard");
        subArraySCFModule[2].setColorBackground("#FF787ea6");
        subArraySCFModule[2].setColorIcon("#FFFFFFFF");
        subArraySCFModule[2].setOrdering(2);


        // Nesting goes through setModule, so the shortcuts are reached through the dashboard
        // module's children, not through getModule.
        arraySCFModule[0].setModule(subArraySCFModule);

        return arraySCFModule;
    }

    /**
     * Configure Settings Modules
     * @return Settings module array
     */
    private SCFModule[] configureSettingsModules() {
        SCFModule[] arraySCFModule = new SCFModule[1];

        arraySCFModule[0] = new SCFModule();
        arraySCFModule[0].setName("module_settings_section_other");
        arraySCFModule[0].setClassName("SettingsSection");
        // The section and the top-level settings module both carry ordering 10.
        arraySCFModule[0].setOrdering(10);

        // The logout entry sets only a name and a class name; no icon, colours or ordering are
        // assigned here.
        SCFModule[] subArraySCFModule = new SCFModule[1];
        subArraySCFModule[0] = new SCFModule();
        subArraySCFModule[0].setName("module_settings_logout");
        subArraySCFModule[0].setClassName("Logout");

        arraySCFModule[0].setModule(subArraySCFModule);

        return arraySCFModule;
    }
}
