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
    public void trackDetailViewOpened(String detailViewType, String title, String url, String section, String id);

    /**
     * Track an opened URL, along with referrer and section
     */
    public void trackUrlOpened(String url, String referrer, String section);

    /**
     * Track an event
     */
    public void trackEvent(String event);

    /**
     * Track an opened notification
     */
    public void trackNotificationOpened(int pushId, String token);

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
