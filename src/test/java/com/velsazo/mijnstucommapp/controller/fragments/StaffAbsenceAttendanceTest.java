/*
 * Robolectric tests that drive MainActivity through its drawer and through a push notification.
 * They check the staff list, the absent-staff list, absence reporting and the attendance screen
 * against the data of TestSupport.server(). Each test opens a screen, then waits with
 * TestSupport.waitFor until the loaded views appear. It then reads view text or the server's JSON.
 * staffList is the shared wait-then-find step for the teachers list, which the staff, absent-staff
 * and notification tests all read.
 */
package com.velsazo.mijnstucommapp.controller.fragments;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.notifications.MessagingService;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaffAbsenceAttendanceTest {

    /**
     * Polls until teachers_list exists and its adapter holds at least one row, with the null check
     * first so getAdapter is never called on a missing view. The view is then looked up again
     * because the lambda's local cannot be returned.
     */
    private static ListView staffList(MainActivity main) {
        TestSupport.waitFor(() -> {
            ListView list = main.findViewById(R.id.teachers_list);
            return list != null && list.getAdapter().getCount() > 0;
        });
        return main.findViewById(R.id.teachers_list);
    }

    @Test
    public void staffmemberCardIsShared() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_staffmembers);
        ListView list = staffList(main);
        // Four rows are expected from the server data. Row 0 is then clicked by passing a freshly
        // built row view, position 0 and id 0 to performItemClick, which fires the list's
        // item-click listener.
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("staffmembersDetailFragment") != null);
        StaffmembersDetailFragment detail = (StaffmembersDetailFragment) main.getSupportFragmentManager().findFragmentByTag("staffmembersDetailFragment");
        // The share action is fired straight on the fragment with a RoboMenuItem, and the activity
        // it starts is taken from the application's shadow.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is a chooser that wraps the real share intent in EXTRA_INTENT, so the
        // text is read from that inner intent.
        String text = ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text is the assertion message, so a failure shows what was shared when the name, the
        // code or the reason is missing.
        assertTrue(text, text.contains("Jan Jansen") && text.contains("JJA") && text.contains("Ill"));
    }

    @Test
    public void pushOfTypeOneOpensStaff() {
        TestSupport.startSignedIn();
        // The service is created directly and given a data-only message with notification_type 1.
        // The notification it posts under MessagingService.NOTIFICATION_ID is read back below.
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(Map.of("notification_type", "1")));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The PendingIntent's saved intent is what a tap would launch, so building MainActivity
        // from it checks where the notification leads.
        Intent tapped = shadowOf(shadowOf(manager).getNotification(MessagingService.NOTIFICATION_ID).contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        assertEquals(4, staffList(main).getAdapter().getCount());
    }

    @Test
    public void absentStaff() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_staffmembers_absence);
        ListView list = staffList(main);
        // getView(2) builds the third row straight from the adapter, so its name and reason can be
        // read without a layout pass.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Sara Bakker", ((TextView) row.findViewById(R.id.staffmember_list_row_name)).getText().toString());
        assertEquals("Conference", ((TextView) row.findViewById(R.id.staffmember_list_row_reason)).getText().toString());
    }

    @Test
    public void reportAbsentOnce() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_absence);
        TestSupport.waitFor(() -> main.findViewById(R.id.ll_absence_available) != null
                && main.findViewById(R.id.ll_absence_available).getVisibility() == View.VISIBLE);
        // The report button is clicked only once the available block is visible. The AlertDialog
        // it opens is confirmed with its positive button.
        main.findViewById(R.id.btn_report_absence).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, the screen must switch to the not-available block. The first person in
        // the server data must hold exactly one absence entry, so one confirmation records one
        // absence.
        TestSupport.waitFor(() -> main.findViewById(R.id.ll_absence_not_available).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.ll_absence_available).getVisibility());
        assertEquals(1, TestSupport.server().getData().getAsJsonArray("people").get(0).getAsJsonObject().getAsJsonArray("absence").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void attendanceChartsAndCourses() {
        MainActivity main = TestSupport.openFromDrawer(R.string.menu_attendance);
        TestSupport.waitFor(() -> main.findViewById(R.id.ll_attendance) != null
                && main.findViewById(R.id.ll_attendance).getVisibility() == View.VISIBLE);
        assertEquals("40", ((TextView) main.findViewById(R.id.tv_attended_hours)).getText().toString());
        assertEquals("50", ((TextView) main.findViewById(R.id.tv_provided_hours)).getText().toString());
        TestSupport.waitFor(() -> main.findViewById(R.id.chart_main) != null);
        // centerText is read by reflection from the chart view. 40 of 50 hours is 80.0%, so the
        // expected centre text agrees with the two counts checked above.
        CharSequence center = ReflectionHelpers.getField(main.findViewById(R.id.chart_main), "centerText");
        assertEquals("80.0%\nmin 80", center.toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_attendance_items).getVisibility());
        RecyclerView courses = main.findViewById(R.id.rv_attendance_items);
        assertEquals(3, courses.getAdapter().getItemCount());
        // A holder of view type 0 is created and bound to position 0 by hand, so the first course
        // row is read without laying out the RecyclerView. The unchecked cast lets bindViewHolder
        // accept the holder.
        RecyclerView.ViewHolder row = courses.getAdapter().createViewHolder(courses, 0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) courses.getAdapter()).bindViewHolder(row, 0);
        assertEquals("Mathematics 1, lecture", ((TextView) row.itemView.findViewById(R.id.tvAttendanceItemTitle)).getText().toString());
        String date = ((TextView) row.itemView.findViewById(R.id.tvAttendanceItemDate)).getText().toString();
        // Only the start and end times are required in the date text, which leaves the rest of its
        // format free.
        assertTrue(date, date.contains("08:30") && date.contains("10:15"));
    }
}
