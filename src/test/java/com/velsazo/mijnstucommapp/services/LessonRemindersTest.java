/*
 * Checks lesson reminders driven from the notification settings screen. Turning the switch on
 * schedules a repeating half-day TimetableSyncReceiver alarm, and choosing an interval schedules a
 * sync at once. Firing a sync schedules a reminder alarm for the next lesson, and that alarm's
 * intent feeds TimetableNotificationService, which posts a notification that opens the timetable.
 * Alarms are read through Robolectric's shadow: getNextScheduledAlarm removes the alarm it
 * returns, while peekNextScheduledAlarm leaves it in place. Tests that change the clocks or the
 * default zones get them reset after each test.
 */
package com.velsazo.mijnstucommapp.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListView;

import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.TestSupport;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.activities.NotificationSettingsActivity;
import com.velsazo.mijnstucommapp.receivers.TimetableSyncReceiver;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LessonRemindersTest {

    private final TimeZone hostZone = TimeZone.getDefault();
    private NotificationSettingsActivity settings;
    private PreferenceFragment fragment;
    private AlarmManager alarms;

    @After
    public void realTime() {
        // The clocks, the Java zone and the Joda zone are all process-wide, so each is restored to
        // keep one test from leaking into the next.
        TestSupport.realClocks();
        TimeZone.setDefault(hostZone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(hostZone));
    }

    @Test
    public void remindersComeTheChosenMinutesBeforeTheNextLessonAndOpenTheTimetable() throws Exception {
        openNotificationSettings();

        // The switch: a sync twice a day.
        SwitchPreference reminders = (SwitchPreference) fragment.findPreference(settings.getString(R.string.preference_key_notifications_timetable));
        // Preferences are clicked through their rows in the list, as a user would click them, so
        // the preference's own click handling runs.
        ListView rows = fragment.getView().findViewById(android.R.id.list);
        click(rows, reminders);
        assertTrue(reminders.isChecked());
        // Taking this alarm removes it, so the alarm taken after the interval is chosen is the new
        // sync.
        ScheduledAlarm repeating = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, repeating.getIntervalMs());
        assertEquals(TimetableSyncReceiver.class.getName(), shadowOf(repeating.operation).getSavedIntent().getComponent().getClassName());

        // The list: 30 minutes before, and a sync at once.
        ListPreference interval = (ListPreference) fragment.findPreference(settings.getString(R.string.preference_key_notifications_timetable_interval));
        click(rows, interval);
        ListView choices = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks row 3 of the choices; the assertion below shows it is the 30-minute entry.
        choices.getAdapter().getView(3, null, choices).performClick();
        assertEquals("30", interval.getValue());
        ScheduledAlarm sync = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(TimetableSyncReceiver.class.getName(), shadowOf(sync.operation).getSavedIntent().getComponent().getClassName());

        // The sync, early on Monday of next week, sets the reminder for that day's first lesson.
        DateTime monday = DateTime.now().plusWeeks(1).withDayOfWeek(1).withTimeAtStartOfDay();
        // With the clock fixed at 07:00 and 30 minutes chosen, the reminder is expected at 08:00,
        // so the day's first lesson, Mathematics 1, must start at 08:30 in the server timetable.
        DateTimeUtils.setCurrentMillisFixed(monday.plusHours(7).getMillis());
        // Fires the sync directly through its PendingIntent; the wait below lasts until the
        // reminder alarm appears.
        sync.operation.send();
        TestSupport.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        ScheduledAlarm reminder = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(monday.plusHours(8).getMillis(), reminder.getTriggerAtMs());
        Intent lesson = shadowOf(reminder.operation).getSavedIntent();
        assertEquals("Mathematics 1", lesson.getStringExtra("long_name"));

        // The reminder, which opens the timetable.
        TimetableNotificationService service = Robolectric.buildService(TimetableNotificationService.class, lesson).create().get();
        // onHandleIntent is called on the test thread rather than through the service's queue, so
        // the notification exists when it returns.
        service.onHandleIntent(lesson);
        Notification notification = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4);
        // Combines the intent's long_name with the 30 minutes chosen above.
        assertEquals("Mathematics 1 starts in 30 minutes.", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        TestSupport.waitFor(() -> opened.getSupportFragmentManager().findFragmentByTag("Timetable") != null);
    }

    @Test
    public void theWeeksLastLessonGetsItsReminder() throws Exception {
        // The app and the stand-in see Friday 08:00 of this week in the app's zone: Project 1 at 09:00 is the
        // week's last lesson.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Amsterdam"));
        // Friday of the current week at 08:00, with the lesson at 09:00 and the 15-minute default
        // still in force.
        DateTime friday = new DateTime().withDayOfWeek(5).withTime(8, 0, 0, 0);
        TestSupport.setClocks(friday);
        openNotificationSettings();
        click(fragment.getView().findViewById(android.R.id.list), fragment.findPreference(settings.getString(R.string.preference_key_notifications_timetable)));

        // The 12-hour sync, with the interval of 15 minutes that holds until one is chosen.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        TestSupport.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        ScheduledAlarm reminder = shadowOf(alarms).getNextScheduledAlarm();
        // 09:00 minus the 15-minute default gives 08:45.
        assertEquals(friday.withTime(8, 45, 0, 0).getMillis(), reminder.getTriggerAtMs());
        assertEquals("Project 1", shadowOf(reminder.operation).getSavedIntent().getStringExtra("long_name"));
    }

    @Test
    public void theTwiceADaySyncStaysUntilTheSwitchGoesOff() {
        openNotificationSettings();
        SwitchPreference reminders = (SwitchPreference) fragment.findPreference(settings.getString(R.string.preference_key_notifications_timetable));
        ListView rows = fragment.getView().findViewById(android.R.id.list);
        click(rows, reminders);

        // 30 minutes before, then a reminder as its alarm starts it: each sets a sync at once.
        click(rows, fragment.findPreference(settings.getString(R.string.preference_key_notifications_timetable_interval)));
        ListView choices = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.getAdapter().getView(3, null, choices).performClick();
        // Built by hand like a reminder alarm's intent, with only long_name set.
        Intent lesson = new Intent(settings, TimetableNotificationService.class).putExtra("long_name", "Mathematics 1");
        Robolectric.buildService(TimetableNotificationService.class, lesson).create().get().onHandleIntent(lesson);
        // Choosing an interval and handling a reminder each schedule a sync, and the repeating
        // half-day alarm must still be among the scheduled alarms afterwards.
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> alarm.getIntervalMs() == AlarmManager.INTERVAL_HALF_DAY));

        click(rows, reminders);
        assertFalse(reminders.isChecked());
        // With the switch off, no half-day alarm may remain, whichever step scheduled it.
        assertFalse(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> alarm.getIntervalMs() == AlarmManager.INTERVAL_HALF_DAY));
    }

    /** Signs in and opens the notification settings, as the settings screen does. */
    private void openNotificationSettings() {
        // Signs in first; the three fields are then set from this activity, so every test must
        // call this before using them.
        TestSupport.startSignedIn();
        settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Finds the row whose item is this very preference, compared by identity, and clicks it. A
     * preference not in the list is never clicked, and nothing fails.
     */
    private static void click(ListView rows, Preference preference) {
        for (int row = 0; row < rows.getCount(); row++) {
            if (rows.getItemAtPosition(row) == preference) {
                rows.performItemClick(null, row, 0);
            }
        }
        // Gives the work started by the click a turn before the caller checks its effects.
        TestSupport.waitFor(() -> true);
    }
}
