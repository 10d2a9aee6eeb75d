package com.velsazo.framework.analytics;

import java.util.HashMap;

/**
 * Interface for managing the app's analytics information.
 */
public interface SCFAnalyticsInterface {

    /**
     * Push the collected stats
     */
    public void pushStats();

    /**
     * Track optional parameters to an event, passes a list of params
     * and an event name.
     */
    public void track(String event, HashMap<String, String> params);

    /**
     * Track a button pressed event, combination of an action and a label
     */
    public void trackButtonPressed(String eventName, String label);

    /**
     * Track an opened detail view
     */
    public void trackDetailViewOpened(String tabName, String buttonName, String courseName, String result, String ec);

    /**
     * Track an opened URL, along with the screen and the button it was opened from
     */
    public void trackUrlOpened(String tabName, String buttonName, String url);

    /**
     * Track an event
     */
    public void trackEvent(String event);

    /**
     * Track an opened notification
     */
    public void trackNotificationOpened(int messageId, String title);

    /**
     * Begin a timed event
     */
    public void timeStart(String eventName);

    /**
     * End a timed event
     */
    public void timeStop(String eventName);

    /**
     * Limit of allowed analytics items has been reached and there will be no further information captured
     */
    public void limitReached();
}
