/*
 * Named integer constants for request codes used in notification, survey and sync flows.
 */
package com.velsazo.framework.utils;

public class SCFRequestCodes {
    // Global
    public static final int DEFAULT = 0;

    public static final int REFRESH_SUBSCRIPTIONS = 0;
    public static final int NOTIFICATION_SURVEY = 1;

    public static final int NOTIFICATION_TIMETABLE = 4;
    public static final int SYNC_TIMETABLE = 5;
}
