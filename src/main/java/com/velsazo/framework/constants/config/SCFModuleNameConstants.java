/*
 * Module names compared against SCFModule.getName when a module is looked up, as SCFConfig.getMenu
 * does with MENU; a name that matches nothing makes getModule return null rather than fail.
 */
package com.velsazo.framework.constants.config;

/**
 * Constants for Names of configurable modules
 * Names are defined in the JSON-config file
 *
 */
public class SCFModuleNameConstants {

    public static final String DASHBOARD_RESULT = "dashboard_module_result";
    public static final String DASHBOARD_SHORTCUTS = "dashboard_shortcuts";
    public static final String MENU = "menu";
    public static final String RESULTS = "module_results";
    /**
     * SCFConfig.getSettingsModule looks up module_settings, not this value, and getDashboard uses
     * dashboard, which has no constant here.
     */
    public static final String SETTINGS = "menu_settings";
    public static final String WEBSITE = "menu_website";
    public static final String EXTERNAL_ACCESS = "module_external_access";
    public static final String MENU_DYNAMIC_CONTENT = "menu_customer_dynamic_content";
    public static final String MAIL_TO = "menu_mailto";
    public static final String VELSAZO_ANALYTICS = "module_velsazo_analytics";
    public static final String EXAM_REGISTRATION ="module_exam_registration";
    public static final String PRESENCE_REGISTRATION ="module_presence_registration";
    public static final String STUDY_PROGRESS = "module_study_progress";
    public static final String EVENT_CALENDAR = "module_event_calendar";
    public static final String TIMETABLE = "module_timetable";
    public static final String PERSON_IDENTIFICATION = "module_person_identification";
    public static final String MIXPANEL_ANALYTICS = "module_mixpanel_analytics";
    public static final String ATTENDANCE = "module_attendance";
    public static final String TIMETABLE_SEARCH = "module_timetable_search";
    public static final String TIMETABLE_SUBSCRIPTIONS = "module_timetable_subscriptions";
    public static final String SETTINGS_LEGAL_PRIVACY = "module_settings_privacy_statement";
    public static final String SETTINGS_LEGAL_DISCLAIMER = "module_settings_disclaimer";
    public static final String SETTINGS_LIMIT_IMAGE_DOWNLOADS ="module_settings_limit_image_downloads";

    public static final String CLASSNAME_DYNAMIC_CONTENT = "CustomerDynamicContent";
    /**
     * Same string as MENU_DYNAMIC_CONTENT, so both constants find the same module.
     */
    public static final String CUSTOMER_DYNAMIC_CONTENT = "menu_customer_dynamic_content";
    public static final String CLASSNAME_SETTINGS = "Settings";

}
