/*
 * Sends analytics events to Mixpanel, choosing the project token from the app environment and
 * attaching the institution name and app version to each event. The specific track methods turn
 * their arguments into a string map with fixed keys. They all funnel into track, which builds the
 * JSON properties and hands them to the Mixpanel client. Timing, limit, push and detail-view calls
 * do nothing in this implementation.
 */
package com.velsazo.mijnstucommapp.analytics;

import android.content.Context;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.velsazo.framework.analytics.SCFAnalyticsInterface;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.utils.PackageInfoUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelAnalyticsTracking implements SCFAnalyticsInterface {

    /**
     * Client obtained once in the constructor for the chosen token and used by every track call.
     */
    private MixpanelAPI mMixpanel;
    private final String TAG = "Analytics";

    public MixpanelAnalyticsTracking(Context context, String appEnv) {

        String mixpanelToken;

        // Only "productie" selects the production token resource. "test", "acceptatie" and any
        // other value fall through to the test token.
        switch (appEnv) {
            case "productie":
                mixpanelToken = context.getResources().getString(R.string.stats_mixpanel_token_prod);
                break;
            case "test":
            case "acceptatie":
            default:
                mixpanelToken = context.getResources().getString(R.string.stats_mixpanel_token_test);
                break;
        }

        mMixpanel = MixpanelAPI.getInstance(context, mixpanelToken);
    }

    @Override
    public void trackEvent(String eventName) {
        // Sends with no extra options, so the event carries only the Institution and SCFAppVersion
        // properties.
        track(eventName, null);
    }

    public void trackButtonPressed(String tabName, String buttonName) {
        HashMap<String, String> extraOptions = new HashMap<>();
        extraOptions.put("screen", tabName);
        extraOptions.put("target", buttonName);
        track("buttonPressed", extraOptions);
    }

    public void trackNotificationOpened(int messageId, String title) {
        HashMap<String, String> extraOptions = new HashMap<>();
        // The numeric id is stored as a string because the option map holds strings only; for
        // example, 42 becomes "42".
        extraOptions.put("message_id", "" + messageId);
        extraOptions.put("target", title);

        track("notificationOpened", extraOptions);
    }

    public void trackUrlOpened(String tabName, String buttonName, String url) {
        HashMap<String, String> extraOptions = new HashMap<>();
        extraOptions.put("screen", tabName);
        extraOptions.put("target", buttonName);
        extraOptions.put("url", url);

        track("openUrl", extraOptions);
    }

    public void trackDetailViewOpened(String tabName, String buttonName, String courseName, String result, String ec) {
        // Do nothing, this method should be empty.
    }

    /**
     * Base properties are written first and the options after, so an option keyed Institution or
     * SCFAppVersion overwrites the base value. A null map adds no options. If a put throws
     * JSONException, the stack trace is printed and the event is not sent.
     */
    public void track(String eventName, HashMap<String, String> extraOptions) {

        JSONObject extra = new JSONObject();
        String institutionName = SCFConfigHandler.getInstance().getSettings().getClientName();

        try {
            extra.put("Institution", institutionName);
            extra.put("SCFAppVersion", PackageInfoUtil.getBuildConfigVersionName());

            if (extraOptions != null) {
                for (Map.Entry<String, String> option : extraOptions.entrySet()) {
                    if (option != null) {
                        extra.put(option.getKey(), option.getValue());
                    }
                }
            }

            mMixpanel.track(eventName, extra);
            Log.v(TAG, "Tracking " + eventName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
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
