/*
 * Checks how MessagingService turns a data push into a notification and where that notification
 * leads. receive builds the push's data map, calls a fresh service with it, and fetches the
 * notification posted under MessagingService.NOTIFICATION_ID. open launches the intent saved in
 * the notification's content PendingIntent as MainActivity. Every test starts signed in via
 * @Before, and results are read from fragment tags on the main screen, from a started activity, or
 * from the server's notification data.
 */
package com.velsazo.mijnstucommapp.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.velsazo.framework.news.SCFNews;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.EventCalendarDetailActivity;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    /** The app was started before, signed in, so its config is stored when a push comes. */
    @Before
    public void startedBefore() {
        TestSupport.startSignedIn();
    }

    @Test
    public void aPushShowsANotificationThatOpensItsScreenAndMarksItRead() {
        // Type 3 with notification id 1: the test expects the Results screen, and the server to
        // mark notification 1 read.
        Notification notification = receive("1", "3", null, "Your grade for MATH1 is available.");
        assertEquals("Push", shadowOf(notification).getContentTitle());
        assertEquals("Your grade for MATH1 is available.", shadowOf(notification).getBigText());

        MainActivity main = open(notification);
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Results") != null);
        // The read flag changes on the server some time after opening, so it is polled rather than
        // asserted once.
        TestSupport.waitFor(() -> notification(1).get("read").getAsBoolean());
    }

    @Test
    public void generalAndTimetablePushesOpenTheCentreAndTheTimetable() {
        // Pairs of notification type and the fragment tag the main screen should show: 0 gives the
        // notification centre, 4 gives the timetable.
        String[][] routes = {{"0", "NotificationCenter"}, {"4", "Timetable"}};
        for (String[] route : routes) {
            MainActivity main = open(receive("0", route[0], null, "Read this"));
            // route is final within each pass of the loop, so the lambda can capture it.
            TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(route[1]) != null);
        }
    }

    @Test
    public void aNewsPushOpensItsArticle() {
        MainActivity main = open(receive("0", "5", "3", "Join the sports tournament."));
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("newsDetailFragment") != null);
        // shownPage picks the page shown through the detail fragment's child fragment manager; its
        // title must be that of news item 3.
        TextView title = TestSupport.shownPage(main.getSupportFragmentManager().findFragmentByTag("newsDetailFragment")
                .getChildFragmentManager()).getView().findViewById(R.id.news_title);
        assertEquals("Sports tournament", title.getText().toString());
    }

    @Test
    public void anEventPushOpensItsEvent() {
        // Type 8 with content item 1 opens MainActivity first, and the event detail screen is then
        // started from there.
        open(receive("0", "8", "1", "Help out at the open day."));
        Intent event = TestSupport.waitForStartedActivity();
        assertEquals(EventCalendarDetailActivity.class.getName(), event.getComponent().getClassName());
        ArrayList<SCFNews> events = (ArrayList<SCFNews>) event.getSerializableExtra("event_calendars");
        // The extras hold a list and a position into it. The event at that position must have id
        // 1, the push's content item; a missing position gives -1 and fails on the lookup.
        assertEquals(1, events.get(event.getIntExtra("event_calendar_position", -1)).getId());
    }

    private static Notification receive(String id, String type, String contentItemId, String message) {
        Map<String, String> data = new HashMap<>();
        data.put("notification_id", id);
        data.put("notification_type", type);
        data.put("title", "Push");
        data.put("message", message);
        // content_item_id is left out entirely, not set to null, for pushes that point at no item.
        if (contentItemId != null) {
            data.put("content_item_id", contentItemId);
        }
        // The service is created by setupService, and onMessageReceived is called directly, as the
        // messaging library would call it.
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every push is fetched under the one ID, so in a loop each push replaces the notification
        // posted before it.
        Notification notification = shadowOf(manager).getNotification(MessagingService.NOTIFICATION_ID);
        assertNotNull(notification);
        return notification;
    }

    private static MainActivity open(Notification notification) {
        // The saved Intent of the PendingIntent is launched directly instead of being sent.
        return TestSupport.launch(shadowOf(notification.contentIntent).getSavedIntent());
    }

    private static com.google.gson.JsonObject notification(int id) {
        for (JsonElement notification : TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject().getAsJsonArray("notifications")) {
            if (notification.getAsJsonObject().get("id").getAsInt() == id) {
                return notification.getAsJsonObject();
            }
        }
        // Fails the test instead of returning null when the server holds no notification with that
        // id.
        throw new AssertionError("no notification " + id);
    }
}
