/*
 * Records analytics events into local file storage and uploads them in batches to a stats
 * endpoint. Every plain, shortcut or timed event is built into a small JSON event.
 * createStatsObject wraps it with app, device, carrier, connection and user sections and appends
 * it to the stored stats array. pushStats posts the whole stored array; isSendingStats blocks
 * overlapping uploads, and sentStatsCount records how many entries an upload covered so the
 * success handler keeps only events added while the request was in flight. A per-module boolean
 * map gates the detail-view event, timing and the access-token field.
 */
package com.velsazo.mijnstucommapp.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsazo.framework.analytics.SCFAnalyticsInterface;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFStatsRestClient;
import com.velsazo.framework.api.response.SCFCallback;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.utils.PackageInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.RequestBody;

public class VelsaZoAnalyticsTracking implements SCFAnalyticsInterface {

    private final String TAG = "Analytics";
    /**
     * Receives the upload callbacks relayed from pushStats. It trims the stored array on success
     * and clears isSendingStats on completion.
     */
    private SCFInstitutionResponseHandler responseHandler;

    private String statsToken;
    private String url;
    private String clientToken;
    private Context context;
    private String env;
    /**
     * True from the start of an upload until its onComplete. While it is set, pushStats returns
     * without sending.
     */
    private boolean isSendingStats = false;
    /**
     * Size of the stored array when the last upload began, that is, the number of leading entries
     * that upload contained.
     */
    private int sentStatsCount = 0;
    /**
     * Maps attribute key to enabled flag, taken from the module config. Keys absent here count as
     * disabled through checkAttribute.
     */
    HashMap<String, Boolean> indexedAnalyticsConfig;

    public VelsaZoAnalyticsTracking(HashMap<String, Boolean> indexedAnalyticsConfig, Context context, String url, String clientToken, String appEnv) {
        this.statsToken = context.getResources().getString(R.string.stats_velsazo_token);
        this.url = url;
        this.context = context;
        this.env = appEnv;
        this.indexedAnalyticsConfig = indexedAnalyticsConfig;
        this.clientToken = clientToken;
        this.responseHandler = new SCFInstitutionResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String message, boolean noConnection) {
                if (message == null) {
                    message = "";
                }

                // Log in chunks of 1000 characters
                for (int i = 0; i <= message.length() / 1000; i++) {
                    int start = i * 1000;
                    int end = (i + 1) * 1000;
                    end = end > message.length() ? message.length() : end;
                    Log.v("OnFailure", message.substring(start, end));
                }
            }

            @Override
            public void onSuccess(Object... data) {
                // Keeps only entries past the sent batch. For example, if 5 events were sent and 2
                // were added during the request, storage holds 7. Indices 5 and 6 are copied,
                // storage is flushed, and those 2 are re-added in their original order.
                JsonArray current = SCFFileLocalStorage.getInstance().getStatsArray();
                JsonArray remaining = new JsonArray();
                for (int i = sentStatsCount; i < current.size(); i++) {
                    remaining.add(current.get(i));
                }
                SCFFileLocalStorage.getInstance().flushStats();
                for (int i = 0; i < remaining.size(); i++) {
                    SCFFileLocalStorage.getInstance().addEventStatsArray(remaining.get(i).getAsJsonObject());
                }
            }

            @Override
            public void onComplete() {
                // Runs after either outcome and lets the next pushStats start a new upload.
                isSendingStats = false;
            }
        };

        // Registration comes last in the constructor, so the fields and responseHandler are
        // already set when the storage gets this tracker.
        SCFFileLocalStorage.getInstance().setStatsClient(this);
    }

    @Override
    public void trackEvent(String eventName) {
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
        // Sent only when nhtv_analytics is enabled in the module config; otherwise the call is
        // dropped.
        if (checkAttribute("nhtv_analytics")) {
            HashMap<String, String> extraOptions = new HashMap<>();
            extraOptions.put("screen", tabName);
            extraOptions.put("target", buttonName);
            extraOptions.put("course_name", courseName);
            extraOptions.put("result", result);
            extraOptions.put("ec", ec);

            track("detailViewOpened", extraOptions);
        }
    }

    public void track(String eventName, HashMap<String, String> extraOptions) {

        JsonObject extra = new JsonObject();

        Date currentDate = new GregorianCalendar().getTime();
        // The timestamp is formatted in UTC as date and time separated by a space, followed by a
        // literal Z. A new formatter is built on each call.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss'Z'");
        dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentDateString = dateformat.format(currentDate);

        extra.addProperty("name", eventName);
        extra.addProperty("date", currentDateString);

        // Options are added after name and date, so an option keyed name or date replaces them.
        if (extraOptions != null) {
            for (Map.Entry<String, String> option : extraOptions.entrySet()) {
                if (option != null) {
                    extra.addProperty(option.getKey(), option.getValue());
                }
            }
        }

        Log.v(TAG, "Tracking " + eventName);
        createStatsObject(extra);
    }

    @Override
    public void timeStart(String event) {
        // Timing is recorded only when nhtv_analytics is enabled. The start time is kept in
        // preferences under the event name, which timeStop later reads.
        if (checkAttribute("nhtv_analytics")) {
            SCFPreferencesLocalStorage.getInstance().storeStatsTime(event); // Event = name
        }
    }

    @Override
    public void timeStop(String event) {
        if (checkAttribute("nhtv_analytics")) {
            Long startTime = SCFPreferencesLocalStorage.getInstance().getStatsTime(event); // Event = name
            // Zero means no start was stored for this name, so no event is written.
            if (startTime == 0) {
                return;
            }

            Date statsTime = new Date();
            // Elapsed milliseconds divided by 1000 gives seconds. A start 2500 ms ago gives 2.5,
            // which is sent as the string "2.50"; the US locale keeps the decimal point a dot.
            Float duration = Long.valueOf(statsTime.getTime() - startTime).floatValue() / 1000;

            Date dateTime = new GregorianCalendar().getTime();
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss'Z'");
            dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String timeFormat = dateformat.format(dateTime);

            JsonObject timeEvent = new JsonObject();
            timeEvent.addProperty("name", event);
            timeEvent.addProperty("date", timeFormat);
            timeEvent.addProperty("duration", String.format(Locale.US, "%.2f", duration));

            createStatsObject(timeEvent);
        }
    }

    @Override
    public void limitReached() {
        // Simply triggers an upload, still subject to the connection and in-flight checks in
        // pushStats.
        pushStats();
    }

    @Override
    public void pushStats() {
        // Without a connection, or while an upload is running, nothing happens and the events stay
        // stored for a later push.
        if (SCFUtils.isInternetConnected(context)) {
            if (!isSendingStats) {
                isSendingStats = true;

                Gson gson = new Gson();

                JsonArray object = SCFFileLocalStorage.getInstance().getStatsArray();
                // Records the batch size before posting so onSuccess knows how many leading
                // entries were sent.
                sentStatsCount = object.size();

                RequestBody requestBody = RequestBody.create(SCFApi.JSON, gson.toJson(object));
                // The endpoint is url with "stats" appended directly, with no separator added.
                // Every callback is relayed to responseHandler.
                SCFStatsRestClient.post(url + "stats", clientToken, statsToken, requestBody, new SCFCallback() {
                    @Override
                    public void onStart() {
                        responseHandler.onStart();
                    }

                    @Override
                    protected void onFailure(String message, boolean showDialog) {
                        Log.v(TAG, "Failed while sending: " + message);
                        responseHandler.onFailure(message, false);
                    }

                    @Override
                    protected void onSuccess(String message) {
                        Log.v(TAG, "Success while sending: " + message);
                        responseHandler.onSuccess(message);
                    }

                    @Override
                    protected void onComplete() {
                        responseHandler.onComplete();
                    }
                });
            }
        }
    }

    /**
     * Device, carrier and connection state are read fresh on each call, so each stored event
     * reflects the state when it was recorded, not when it was uploaded.
     */
    private JsonObject createStatsObject(JsonObject event) {
        JsonObject result = new JsonObject();
        result.add("app", createStatsAppObject());
        result.add("device", createStatsDeviceObject());
        result.add("carrier", createStatsCarrierObject());
        result.add("connection", createStatsConnectionObject());
        result.add("user", createUserObject());
        result.add("event", event);

        SCFFileLocalStorage.getInstance().addEventStatsArray(result);
        return result;
    }

    private JsonObject createUserObject() {
        JsonObject object = new JsonObject();

        Gson gson = new Gson();
        // The visibility value from preferences is serialized with Gson and must serialize to a
        // JSON array, since getAsJsonArray requires one.
        JsonArray visibilityJsonArray = gson.toJsonTree(SCFPreferencesLocalStorage.getInstance().getCurrentVisibility()).getAsJsonArray();

        object.add("visibility", visibilityJsonArray);

        // Only add the access token when nhtv_analytics is enabled
        if (checkAttribute("nhtv_analytics")) {
            String accessToken = SCFPreferencesLocalStorage.getInstance().getAccessToken();
            object.addProperty("accessToken", accessToken);
        }

        return object;
    }

    private JsonObject createStatsAppObject() {
        JsonObject object = new JsonObject();
        SCFConfigHandler configHandler = SCFConfigHandler.getInstance();

        object.addProperty("env", env);
        object.addProperty("institution", configHandler.getSettings().getClientName());
        object.addProperty("version", PackageInfoUtil.getBuildConfigVersionName());

        return object;
    }

    private JsonObject createStatsCarrierObject() {
        JsonObject object = new JsonObject();
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getSimOperatorName();
        object.addProperty("name", carrierName);

        String networkOperator = manager.getNetworkOperator();
        if (networkOperator != null) {
            // The operator string holds the three-digit country code followed by the network code.
            // For "20408", country is "204" and network "08" becomes "8", because one leading zero
            // is stripped. Shorter strings add only the carrier name.
            if (networkOperator.length() >= 3) {
                String network = networkOperator.substring(3);
                if (network.startsWith("0")) {
                    network = network.substring(1);
                }

                String country = networkOperator.substring(0, 3);
                object.addProperty("country", country);
                object.addProperty("network", network);
            }
        }

        return object;
    }

    private JsonObject createStatsConnectionObject() {
        JsonObject object = new JsonObject();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives wan NONE. A connected Wi-Fi network gives WiFi, and any other
        // connected type gives WWAN.
        boolean isConnected = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
        boolean isWiFi = isConnected && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;

        if (isConnected) {
            if (isWiFi) {
                object.addProperty("wan", "WiFi");
            } else {
                object.addProperty("wan", "WWAN");
            }
        } else {
            object.addProperty("wan", "NONE");
        }

        return object;
    }

    private JsonObject createStatsDeviceObject() {
        JsonObject object = new JsonObject();
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        object.addProperty("brand", Build.BRAND);
        object.addProperty("device_id", android_id);
        object.addProperty("model", Build.MODEL);
        object.addProperty("os", "Android");
        object.addProperty("os_version", Build.VERSION.SDK_INT);
        // Screen size as width x height in pixels, for example 1080x1920.
        object.addProperty("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        return object;
    }

    /**
     * Missing keys are treated as disabled; present keys return their stored flag.
     */
    private boolean checkAttribute(String attribute) {
        if (this.indexedAnalyticsConfig.containsKey(attribute)) {
            return this.indexedAnalyticsConfig.get(attribute);
        } else {
            return false;
        }
    }
}
