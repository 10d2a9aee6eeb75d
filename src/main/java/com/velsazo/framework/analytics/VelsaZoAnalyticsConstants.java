package com.velsazo.framework.analytics;

/**
 * Event names used for analytics
 */
public class VelsaZoAnalyticsConstants {
    /** Opening a url link */
    public static final String URL_OPENED = "openUrl";

    /** Opening a detail view */
    public static final String DETAIL_VIEW_OPENED = "detailViewOpened";

    /** Opening a notification */
    public static final String NOTIFICATION_OPENED = "notificationOpened";

    /** The app has become active */
    public static final String APP_BECAME_ACTIVE = "applicationDidBecomeActive";

    /** The app is active */
    public static final String APP_ACTIVE = "applicationActive";

    /** A button was pressed */
    public static final String BUTTON_PRESSED = "buttonPressed";
}
