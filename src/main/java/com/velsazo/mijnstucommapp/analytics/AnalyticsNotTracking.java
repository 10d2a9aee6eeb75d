package com.velsazo.mijnstucommapp.analytics;

import com.velsazo.framework.analytics.SCFAnalyticsInterface;

import java.util.HashMap;

public class AnalyticsNotTracking implements SCFAnalyticsInterface {

    @Override
    public void trackEvent(String eventName) {
        // Do nothing, this method should be empty.
    }

    public void trackButtonPressed(String tabName, String buttonName) {
        // Do nothing, this method should be empty.
    }

    public void trackNotificationOpened(int messageId, String title) {
        // Do nothing, this method should be empty.
    }

    public void trackUrlOpened(String tabName, String buttonName, String url) {
        // Do nothing, this method should be empty.
    }

    public void trackDetailViewOpened(String tabName, String buttonName, String courseName, String result, String ec) {
        // Do nothing, this method should be empty.
    }

    @Override
    public void track(String eventName, HashMap<String, String> extra) {
        // Do nothing, this method should be empty.
    }

    @Override
    public void timeStart(String event) {
        // Do nothing, this method should be empty.
    }

    @Override
    public void timeStop(String event) {
        // Do nothing, this method should be empty.
    }

    @Override
    public void limitReached() {
        // Do nothing, this method should be empty.
    }

    @Override
    public void pushStats() {
        // Do nothing, this method should be empty.
    }
}
