/*
 * Checks device registration between the app, the push token and the server. Opening MainActivity
 * after sign-in must add one device on the server carrying the current push token and store its ID
 * locally. A later token refresh through InstanceIdService must update that same device rather
 * than add another. The helpers read the first person's device list from the server data and fail
 * when an ID is absent.
 */
package com.velsazo.mijnstucommapp.notifications;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

    @Test
    public void theMainScreenRegistersTheDeviceAndATokenRefreshUpdatesThatDevice() {
        TestSupport.signInAsStudent();
        SCFPreferencesLocalStorage storage = SCFPreferencesLocalStorage.getInstance();
        int before = devices().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The stored device ID is -1 until registration has stored the server's ID, which ends the
        // wait.
        TestSupport.waitFor(() -> storage.getDeviceId() != -1);
        int id = storage.getDeviceId();
        assertEquals(before + 1, devices().size());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token(id));

        // The server still knows an older token of this device when the push service hands out a new one.
        TestSupport.server().change(data -> device(data, id).addProperty("token", "old"));
        Robolectric.setupService(InstanceIdService.class).onTokenRefresh();
        TestSupport.waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(token(id)));
        // The same count and the same ID show that the refresh updated the existing device instead
        // of registering a new one.
        assertEquals(before + 1, devices().size());
        assertEquals(id, storage.getDeviceId());
    }

    private static JsonArray devices() {
        return TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject().getAsJsonArray("devices");
    }

    private static JsonObject device(JsonObject data, int id) {
        for (JsonElement device : data.getAsJsonArray("people").get(0).getAsJsonObject().getAsJsonArray("devices")) {
            if (device.getAsJsonObject().get("id").getAsInt() == id) {
                return device.getAsJsonObject();
            }
        }
        throw new AssertionError("no device " + id);
    }

    private static String token(int id) {
        return device(TestSupport.server().getData(), id).get("token").getAsString();
    }
}
