/*
 * Holds one process-wide analytics facade that picks a tracker implementation from an optional
 * config module and forwards every tracking call to it. setInstanceWithActivity creates the single
 * instance once, and changeEnvironment rebuilds the tracker in place. The active tracker lives in
 * mAnalyticsInterface, and setTracking replaces it on each configuration. Callers keep the same
 * Analytics object while the backend behind it changes.
 */
package com.velsazo.mijnstucommapp.analytics;

import android.content.Context;

import com.velsazo.framework.analytics.SCFAnalyticsInterface;
import com.velsazo.framework.config.SCFAttribute;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.utils.SCFAttributeUtils;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

    /**
     * Shared instance. It stays null until setInstanceWithActivity first runs, so getInstance
     * returns null before then.
     */
    private static Analytics mInstance;
    private SCFAnalyticsInterface mAnalyticsInterface;
    private final String TAG = "Analytics";

    private Analytics(Context context, SCFModule moduleAnalytics, String url, String clientToken, String appEnv) {
        setTracking(context, moduleAnalytics, url, clientToken, appEnv);
    }

    public static Analytics getInstance() {
        return mInstance;
    }

    /**
     * Only the first call builds the instance. Later calls return it unchanged and ignore their
     * arguments, so switching settings needs changeEnvironment instead.
     */
    public static Analytics setInstanceWithActivity(Context context, SCFModule velsazoAnalytics, String url, String clientToken, String appEnv) {
        if(mInstance == null) {
            mInstance = new Analytics(context, velsazoAnalytics, url, clientToken, appEnv);
        }
        return mInstance;
    }

    /**
     * Swaps the tracker on the existing instance for one built from the new module, url, token and
     * environment, without creating a new Analytics object.
     */
    public void changeEnvironment(Context context, SCFModule velsazoAnalytics, String url, String clientToken, String appEnv) {
        setTracking(context, velsazoAnalytics, url, clientToken, appEnv);
    }

    /**
     * A null module installs the no-op tracker, so every forwarding method still has a target.
     */
    private void setTracking(Context context, SCFModule moduleAnalytics, String url, String clientToken, String appEnv) {
        if(moduleAnalytics != null) {
            setupTracking(context, moduleAnalytics, url, clientToken, appEnv);
        } else {
            setupNonTracking();
        }
    }

    private void setupTracking(Context context, SCFModule moduleAnalytics, String url, String clientToken, String appEnv) {

        // Maps each attribute key of the module to its visibility-checked boolean. Only the
        // VelsaZo tracker receives this map, and it uses the map to enable optional events and
        // fields.
        HashMap<String, Boolean> indexedAnalyticsConfig = new HashMap<>();
        boolean attributeVisible;

        if (moduleAnalytics.getAttributes() != null) {
            for (Map.Entry<String, SCFAttribute> pair : moduleAnalytics.getAttributes().entrySet()) {
                attributeVisible = SCFAttributeUtils.getBooleanWithVisibilityCheck(moduleAnalytics, pair.getKey());
                indexedAnalyticsConfig.put(pair.getKey(), attributeVisible);
            }
        }

        // Determine which tracker class to use. This determines if we are doing local or Mixpanel tracking.
        switch (moduleAnalytics.getName()) {
            case "module_velsazo_analytics":
                mAnalyticsInterface = new VelsaZoAnalyticsTracking(indexedAnalyticsConfig, context, url, clientToken, appEnv);
                break;
            case "module_mixpanel_analytics":
                mAnalyticsInterface = new MixpanelAnalyticsTracking(context, appEnv);
                break;
            // Any other module name falls back to the no-op tracker, so a previously installed
            // tracker never stays active after reconfiguration.
            default:
                setupNonTracking();
        }
    }

    private void setupNonTracking() {
        // Do not send anything.
        mAnalyticsInterface = new AnalyticsNotTracking();
    }

    /**
     * This and the following methods only forward to whichever tracker setTracking installed last.
     * They need the instance created by setInstanceWithActivity.
     */
    public void trackEvent(String eventName) {
        this.mAnalyticsInterface.trackEvent(eventName);
    }

    public void trackButtonPressed(String tabName, String buttonName) {
        this.mAnalyticsInterface.trackButtonPressed(tabName, buttonName);
    }

    public void trackNotificationOpened(int messageId, String title) {
        this.mAnalyticsInterface.trackNotificationOpened(messageId, title);
    }

    public void trackUrlOpened(String tabName, String buttonName, String url) {
        this.mAnalyticsInterface.trackUrlOpened(tabName, buttonName, url);
    }

    public void track(String eventName, HashMap<String, String> extra) {
        this.mAnalyticsInterface.track(eventName, extra);
    }

    public void trackDetailViewOpened(String tabName, String buttonName, String courseName, String result, String ec) {
        this.mAnalyticsInterface.trackDetailViewOpened(tabName, buttonName, courseName, result, ec);
    }

    public void timeStart(String event) {
        this.mAnalyticsInterface.timeStart(event);
    }

    public void timeStop(String event) {
        this.mAnalyticsInterface.timeStop(event);
    }

    public void pushStats() {
        this.mAnalyticsInterface.pushStats();
    }
}
