package com.velsazo.mijnstucommapp.notifications;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {

    @Test
    public void theMainScreenRegistersTheDeviceAndATokenRefreshUpdatesThatDevice() {
        TestSupport.signInAsStudent();
        SCFPreferencesLocalStorage storage = SCFPreferencesLocalStorage.getInstance();
        storage.storeDeviceId(-1);
        int before = devices().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> storage.getDeviceId() != -1);
        int id = storage.getDeviceId();
        assertEquals(before + 1, devices().size());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token(id));

        // The server still knows an older token of this device when the push service hands out a new one.
        final boolean[] done = new boolean[1];
        SCFExplorerApi.getInstance().putRequest("device_tokens/" + id, RequestBody.create(SCFApi.JSON, "{\"token\":\"old\",\"type\":\"Android\"}"),
                new SCFInstitutionResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Object... result) {
                    }

                    @Override
                    public void onFailure(String reason, boolean unauthorized) {
                    }

                    @Override
                    public void onComplete() {
                        done[0] = true;
                    }
                });
        TestSupport.waitFor(() -> done[0]);
        Robolectric.setupService(InstanceIdService.class).onTokenRefresh();
        TestSupport.waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(token(id)));
        assertEquals(before + 1, devices().size());
        assertEquals(id, storage.getDeviceId());
    }

    private static JsonArray devices() {
        return TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject().getAsJsonArray("devices");
    }

    private static String token(int id) {
        for (JsonElement device : devices()) {
            if (device.getAsJsonObject().get("id").getAsInt() == id) {
                return device.getAsJsonObject().get("token").getAsString();
            }
        }
        return null;
    }
}
