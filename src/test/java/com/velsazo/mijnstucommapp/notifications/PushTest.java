package com.velsazo.mijnstucommapp.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushOpens() {
        TestSupport.signInAsStudent();
        Map<String, String> data = new HashMap<>();
        data.put("notification_id", "1");
        data.put("notification_type", "3");
        data.put("title", "New grade");
        data.put("message", "Your grade for MATH1 is available.");
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(MessagingService.NOTIFICATION_ID);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        System.out.println(open + " " + open.getExtras());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        TestSupport.waitFor(() -> SCFPreferencesLocalStorage.getInstance().getDeviceId() != -1);
        System.out.println("device " + SCFPreferencesLocalStorage.getInstance().getDeviceId());
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Results") != null);
        System.out.println(TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject().getAsJsonArray("notifications").get(0));
    }
}
