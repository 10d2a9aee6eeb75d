/*
 * Static helpers for push setup: they create the default notification channel and register the
 * device's Firebase token with the explorer API. A stored negative device id marks an unregistered
 * device, so updateDeviceToken posts a new registration. Otherwise it updates the stored device
 * with a put. In both cases DeviceUpdateListener saves the id the server returns, which sends
 * later calls down the update path.
 */
package com.velsazo.mijnstucommapp.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.device.SCFDevice;
import com.velsazo.framework.parsers.SCFJSONParser;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.utils.SCFUtils;
import com.velsazo.mijnstucommapp.R;

import okhttp3.RequestBody;

public class NotificationUtils {

    public static void createNotificationChannels(Context context) {
        // This channel id is the same string SCFNotificationBuilder builds with, so its
        // notifications land in this channel.
        String channelId = context.getResources().getString(R.string.default_notification_channel_id);
        String channelDescription = context.getResources().getString(R.string.notification_channel_default);

        // Create channels (only on API 26+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Create the default channel
            NotificationChannel channel = new NotificationChannel(channelId, channelDescription, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(context.getColor(R.color.primary_color));
            channel.enableVibration(true);
            // Alternating wait and vibrate durations in milliseconds, starting with a 100 ms
            // delay.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            // Apply the settings to the notificationManager
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Registers a new device token or updates the stored one.
     */
    public static void updateDeviceToken(Context context) {
        int deviceId = SCFPreferencesLocalStorage.getInstance().getDeviceId();
        // Looks up an optional boolean resource; an id of 0 counts as absent, which leaves the
        // choice to deviceId alone.
        int resId = SCFUtils.getId("wants_new_notification_settings", R.bool.class);

        // Posts a fresh registration when no device id is stored, or when the resource exists and
        // is true. For example, deviceId 12 with no such resource is formatted into the update
        // path and sent with a put.
        if (deviceId < 0 || (resId != 0 && context.getResources().getBoolean(resId))) {
            SCFExplorerApi.getInstance().postRequest(context.getString(R.string.explorer_resource_device_tokens),
                    getAndroidBody(), new DeviceUpdateListener());
        } else {
            SCFExplorerApi.getInstance().putRequest(String.format(context.getString(R.string.explorer_resource_device_tokens_update), deviceId),
                    getAndroidBody(), new DeviceUpdateListener());
        }
    }

    private static RequestBody getAndroidBody() {
        Gson gson = new Gson();
        JsonObject bodyContent = new JsonObject();
        // The JSON body carries the current Firebase token and the fixed type Android.
        bodyContent.addProperty("token", FirebaseInstanceId.getInstance().getToken());
        bodyContent.addProperty("type", "Android");
        return RequestBody.create(SCFApi.JSON, gson.toJson(bodyContent));
    }

    /**
     * Only success has an effect: start, failure and completion are ignored, so a failed
     * registration leaves the stored id unchanged.
     */
    private static class DeviceUpdateListener implements SCFInstitutionResponseHandler {

        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(String failureString, boolean logout) {

        }

        @Override
        public void onSuccess(Object... responseObject) {
            if (responseObject != null && responseObject.length > 0) {
                // Reads the first response object as the device JSON string and stores its id, so
                // later calls take the put path.
                SCFDevice device = SCFJSONParser.getDeviceFromJSON((String) responseObject[0]);
                SCFPreferencesLocalStorage.getInstance().storeDeviceId(device.getId());
            }
        }

        @Override
        public void onComplete() {

        }
    }

}
