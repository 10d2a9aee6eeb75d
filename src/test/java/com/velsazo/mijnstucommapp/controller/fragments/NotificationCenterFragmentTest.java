/*
 * Tests the notification centre, the fragment tagged "NotificationCenter", against the
 * notifications array of the first person in the server data. The tests cover expanding a message,
 * marking it read and unread, deleting it, opening the centre again, how a notification's age
 * shows in a zone other than UTC, and a double tap. Expected counts are read from the server data.
 * notification() finds an entry by id or returns null, and read() gives that entry's read flag.
 * The first test deletes notification 5 and adds it back at the end.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterFragmentTest {

    @Test
    public void readExpandMarkReadAndUnreadAndDelete() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_notification_center);
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("NotificationCenter").getView().findViewById(R.id.rv_notification_center);
        // The count is taken from the server before the list loads, and the list must reach that
        // same count.
        int count = notifications().size();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == count);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Row 0 is "Exam week", which the steps below handle as notification id 5.
        assertEquals("Exam week", ((TextView) row.findViewById(R.id.tv_notification_title)).getText().toString());
        TextView message = row.findViewById(R.id.tv_notification_message);
        assertEquals(2, message.getMaxLines());
        // A tap animates the text from its two lines to the lines it is estimated to need (few, as
        // Robolectric measures every letter one pixel wide).
        row.performClick();
        // Idling for a second lets the expand animation finish before the line count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(2, message.getMaxLines());

        // A long press selects the row and shows the item actions. Marking it read sets "read" to
        // true for id 5 on the server and makes the unread dot invisible.
        row.performLongClick();
        main.findViewById(R.id.action_notification_item_mark_read).performClick();
        TestSupport.waitFor(() -> read(5));
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_notification_unread_indicator).getVisibility());
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        main.findViewById(R.id.action_notification_item_mark_unread).performClick();
        TestSupport.waitFor(() -> !read(5));

        // The element is kept so it can be added back after the deletion.
        JsonElement deleted = notification(5);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        main.findViewById(R.id.action_notification_item_delete).performClick();
        TestSupport.waitFor(() -> notifications().size() == count - 1);
        assertEquals(count - 1, list.getAdapter().getItemCount());
        // notification() returns null because no entry has id 5 any more.
        assertNull(notification(5));

        // Opened again, the centre shows what the server holds now, not what it held when first opened
        Menu drawer = ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
        drawer.performIdentifierAction(R.string.menu_dashboard, 0);
        TestSupport.waitFor(() -> true);
        drawer.performIdentifierAction(R.string.menu_notification_center, 0);
        TestSupport.waitFor(() -> main.findViewById(R.id.rv_notification_center) != null);
        RecyclerView again = main.findViewById(R.id.rv_notification_center);
        TestSupport.waitFor(() -> again.getAdapter().getItemCount() == count - 1);
        // Appends the saved notification, so the array holds count entries again.
        TestSupport.server().change(data -> data.getAsJsonArray("people").get(0).getAsJsonObject().getAsJsonArray("notifications").add(deleted));
    }

    @Test
    public void aNotificationsAgeIsCountedFromItsUtcTimeInAnyZone() {
        // Sets both the java.util and the Joda-Time default zones, so dates seen through either
        // library use Amsterdam. Both are restored in the finally block.
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Amsterdam"));
        try {
            MainActivity main = TestSupport.openFromDrawer(R.string.menu_notification_center);
            RecyclerView list = main.findViewById(R.id.rv_notification_center);
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == notifications().size());
            // "Exam week" came 30 minutes ago (@-30m in the data).
            TextView received = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_notification_date_received);
            // Amsterdam is one or two hours off UTC, so an age counted from local time instead of
            // UTC would not come out as 30 minutes.
            assertEquals(String.format(main.getString(R.string.minutes_ago), "30"), received.getText().toString());
        } finally {
            TimeZone.setDefault(device);
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(device));
        }
    }

    @Test
    public void aSecondTapBeforeTheListIsRedrawnDoesNotCrash() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_notification_center);
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("NotificationCenter").getView().findViewById(R.id.rv_notification_center);
        int count = notifications().size();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == count);
        // The long press selects row 0 before the two taps.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        TestSupport.waitFor(() -> true);
        // The first tap unselects the row and redraws the whole list; the second comes before that.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The second click goes to the same view at once, without waiting for the list to be
        // redrawn.
        row.performClick();
        row.performClick();
        TestSupport.waitFor(() -> true);
        // After both taps row 0 must end up not selected.
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.isSelected());
    }

    private static JsonArray notifications() {
        return TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject().getAsJsonArray("notifications");
    }

    private static JsonElement notification(int id) {
        for (JsonElement notification : notifications()) {
            if (notification.getAsJsonObject().get("id").getAsInt() == id) {
                return notification;
            }
        }
        return null;
    }

    private static boolean read(int id) {
        // A notification with that id must exist; for a missing one notification() returns null
        // and this line throws a NullPointerException.
        return notification(id).getAsJsonObject().get("read").getAsBoolean();
    }
}
