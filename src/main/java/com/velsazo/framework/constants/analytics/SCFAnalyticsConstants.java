/*
 * Fixed view labels whose spelling, casing and spacing differ from one entry to the next; editing
 * any of them changes the exact text passed on by the code that uses it.
 */
package com.velsazo.framework.constants.analytics;

/**
 * Constants for analytics view names
 *
 */
public class SCFAnalyticsConstants {

    public static final String DASHBOARD = "Dashboard";
    public static final String MENU = "Menu";
    public static final String SETTINGS = "Settings";
    public static final String STUDY_RESULTS = "StudyResults";
    public static final String STUDY_RESULTS_BADGE_CARD = "StudyResult Badge Card";
    public static final String STUDY_RESULTS_SCORE_CARD = "StudyResults Score Card";
    public static final String STUDY_RESULTS_DETAIL = "StudyResultsDetail";
    public static final String STUDY_PROGRESS = "Studyprogress";
}
