/*
 * Key strings that must match the attribute names in the JSON configuration character for
 * character, since SCFModule keeps its attributes in a HashMap keyed by name. All but KEY_TITLE
 * are compile-time constants, which Java copies into each class that uses them, so changing one
 * needs those classes recompiled.
 */
package com.velsazo.framework.constants.config;

import com.velsazo.framework.utils.SCFUtils;

/**
 * Constants for Attributes in JSON-config
 *
 */
public class SCFAttributeConstants {
    /**
     * Built once when this class is initialised, by appending whatever SCFUtils.getLanguage
     * returns at that moment to title_, so it does not follow a later language change and the
     * configuration needs a title_ key for that language.
     */
    public static final String KEY_TITLE = "title_" + SCFUtils.getLanguage();
    public static final String KEY_ROOT_PAGE_ID = "root_page_id";
    public static final String KEY_HAS_DISCLAIMER = "has_disclaimer";
    /**
     * Constant names and key text often differ, for example SHOW_STUDY_TITLE is show_study and
     * IS_INFO_EDITABLE is info_is_editable, so match on the literal.
     */
    public static final String SHOW_STUDY_TITLE = "show_study";
    public static final String HAS_STUDENT_PHOTO = "has_student_photo";
    public static final String HAS_STUDENT_CARD = "has_student_card";
    public static final String EMAIL_SUBJECT = "email_subject";
    public static final String EMAIL_TEXT = "email_text";
    public static final String EMAIL_ADDRESS = "email_address";
    public static final String HAS_PUBLIC_TRANSPORT_INFO ="has_public_transport";
    public static final String HAS_TAB = "has_tab";
    public static final String HAS_STUDENT_INFO = "has_student_info";
    public static final String HAS_STUDENT_INTERNSHIP = "has_student_internship";
    public static final String HAS_FILTER_OPTIONS = "has_filter_options";
    /**
     * Unlike KEY_TITLE these are the bare keys title and url, with no language suffix.
     */
    public static final String WEBSITE_TITLE = "title";
    public static final String WEBSITE_URL = "url";
    public static final String NHTV_ANALYTICS = "nhtv_analytics";
    public static final String REGISTRATIONABLE="registrationable";
    public static final String SHOW_REGISTRATION_PERIOD="show_registration_period";
    public static final String IS_INFO_EDITABLE="info_is_editable";
    public static final String ATTENDANCE_ENABLE_START_TIME = "enable_start_time";
    public static final String ATTENDANCE_ENABLE_START_DATE = "enable_start_date";
    public static final String ATTENDANCE_ENABLE_END_TIME = "enable_end_time";
    public static final String ATTENDANCE_ENABLE_END_DATE = "enable_end_date";
    public static final String MIN_PERCENTAGE = "enable_min_percentage";
    public static final String DETAIL_LIST = "enable_detail_list";
    /**
     * The two registration time keys are shaped differently, registertime_before_start versus
     * maximum_registrationtime_after_start, so neither can be derived from the other.
     */
    public static final String REGISTER_TIME_BEFORE_START = "registertime_before_start";
    public static final String REGISTER_TIME_AFTER_START = "maximum_registrationtime_after_start";
    public static final String MAX_AWAY_TIME = "maximum_allowed_away_time";
    public static final String CANCELLATION_NOTES = "enable_cancellation_notes";
    public static final String LISTVIEW_GRADE_AUTO_COLOR = "listview_grade_auto_color";
    public static final String GRADE_AUTO_COLOR = "grade_auto_color";
    public static final String DETAILVIEW_AUTO_COLOR = "detailview_auto_color";
    public static final String DETAILVIEW_BADGE_TAP_TO_OPEN = "detailview_badge_tap_to_open";
    public static final String DETAILVIEW_SCOREINDICATOR_TAP_TO_OPEN = "detailview_scoreindicator_tap_to_open";
    public static final String DETAILVIEW_SHOW_MOTIVATION = "detailview_show_motivation";
    public static final String DETAILVIEW_SHOW_SCOREINDICATOR = "detailview_show_scoreindicator";
    public static final String DETAILVIEW_SHOW_AVERAGE = "detailview_show_average";
    public static final String DETAILVIEW_SHOW_RIPPLE = "detailview_show_ripple";
    public static final String SHOW_NOTES ="show_notes";
    public static final String SHOW_HISTORY ="show_history";
    public static final String ENDPOINT_IS_INSTITUTION = "endpoint_type_is_institution";
    public static final String TAB_MY_EVENT_CALENDARS = "enable_tab_my_events";
    public static final String LAYOUT_2016 = "layout_2016";

}
