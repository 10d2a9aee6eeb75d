/*
 * Integer codes for notification types, with 0 as the default; the named types run from 1 to 8 and
 * then jump to 10.
 */
package com.velsazo.framework.constants.notification;

public class NotificationConstants {
    public static final int DEFAULT = 0;

    // The lecturer is absent.
    public static final int LECTURER_ABSENCE = 1;
    public static final int ANNOUNCEMENT = 2;
    public static final int STUDY_RESULT = 3;
    public static final int TIMETABLE = 4;
    public static final int NEWS = 5;
    public static final int STUDY_RESULT_ASSIGNMENT = 6;
    public static final int BLACKBOARD = 7;
    public static final int EVENT_CALENDAR = 8;
    /**
     * No code 9 is defined here, so a 9 matches none of these names.
     */
    public static final int SURVEY = 10;

}
