package com.velsazo.mijnstucommapp.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.framework.utils.SCFRequestCodes;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.services.TimetableNotificationService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;

/**
 * This {@link BroadcastReceiver} will react to the AlarmManager calling this receiver. After the
 * retrieval of the data this receiver will add and set Notifications on the schedule. If a Timetable
 * notification was previously set by this receiver it will cancel that notification.
 */
public class TimetableSyncReceiver extends BroadcastReceiver {

    /**
     * This field holds the last alarm set by this instance. A fresh receiver instance looks up an
     * alarm set earlier with the same request code before cancelling.
     */
    private PendingIntent timetableNotificationIntent;

    @Override
    public void onReceive(final Context context, Intent intent) {

        String url = context.getResources().getString(R.string.explorer_resource_timetable);
        Log.v("TimetableSyncReceiver", "Got intent, getting timetable");
        HashMap<String, String> params = new HashMap<>();
        // The query covers the current week only, from Monday to Sunday in epoch milliseconds.
        params.put("start_date", String.valueOf(SCFDateTime.getMillisOfMondayCurrentWeek()));
        params.put("end_date", String.valueOf(SCFDateTime.getMillisOfSundayCurrentWeek()));

        SCFExplorerApi.getInstance().getRequest(url, ForceLoad.HARD_FORCE, true, params, new SCFInstitutionResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object... responseString) {
                ArrayList<SCFEvent> events = (ArrayList<SCFEvent>) responseString[0];
                if (events != null) {
                    // The fetch time is stored under the resource URL only when an event list came
                    // back.
                    SCFPreferencesLocalStorage.getInstance().storeDate(url, new Date());
                    createTimetableNotifications(context, events);
                }
            }

            @Override
            public void onFailure(String responseString, boolean isConnectionError) {

            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * Method will create a new Timetable notification.
     *
     * @param context The context of the receiver initiated in {@link #onReceive(Context, Intent)}
     *                After the retrieval of a new timetable the receiver will parse the timetable
     *                to generate valid notifications on the schedule.
     * @param events  The events parsed by the {@link SCFExplorerApi}
     */
    public void createTimetableNotifications(Context context, ArrayList<SCFEvent> events) {
        // At most one alarm is set per call, for the first event that starts more than
        // intervalMinutes from now.
        Log.v("TimetableSyncReceiver", "creating timetable notifications");
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (timetableNotificationIntent == null) {
            timetableNotificationIntent = PendingIntent.getService(context, SCFRequestCodes.NOTIFICATION_TIMETABLE,
                    new Intent(context, TimetableNotificationService.class), PendingIntent.FLAG_NO_CREATE);
        }
        if (timetableNotificationIntent != null) {
            manager.cancel(timetableNotificationIntent);
        }
        // The user didn't want to have notifications from the timetable so return before
        // creating a notification
        String key = context.getString(R.string.preference_key_notifications_timetable);
        // Notifications are off by default. Any earlier alarm has already been cancelled above, so
        // turning them off stops the next one.
        if (!preferences.getBoolean(key, false)) {
            return;
        }

        String prefIntervalKey = context.getResources().getString(R.string.preference_key_notifications_timetable_interval);
        // When no interval is stored, the third entry of notifications_timetable_values is used.
        String preferenceInterval = preferences.getString(prefIntervalKey, context.getResources().getStringArray(R.array.notifications_timetable_values)[2]);

        int intervalMinutes = Integer.parseInt(preferenceInterval);
        // Iterate over the timetable events for this week to predict the next event
        for (int i = 0; i < events.size(); i++) {
            SCFEvent curEvent = events.get(i);
            // The week's last event has no next event and is compared with itself.
            SCFEvent nextEvent = events.get(Math.min(i + 1, events.size() - 1));
            // For example, with a 15-minute interval and an event at 10:00, the event qualifies
            // only if now is before 9:45. The alarm then fires at 9:45.
            DateTime notificationTime = SCFDateTime.getCurrentUTCTime().plusMinutes(intervalMinutes);

            // The notification time occurs before the current item we're iterating through
            if (notificationTime.isBefore(curEvent.getStartDate())) {
                // If the event starts within the next event, don't choose it
                if (curEvent.getStartDate().isAfter(nextEvent.getStartDate()) && curEvent.getStartDate().isBefore(nextEvent.getEndDate())) {
                    continue;
                }

                // Cache the event name to the Intent Extra so it can be retrieved within the background service
                Intent intent = new Intent(context, TimetableNotificationService.class);
                intent.putExtra("long_name", curEvent.getNameLong());

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Request code 4 with FLAG_UPDATE_CURRENT reuses the same PendingIntent.
                // AlarmManager then replaces any alarm already set with it, and the new event name
                // overwrites the old extra.
                timetableNotificationIntent = PendingIntent.getService(context, SCFRequestCodes.NOTIFICATION_TIMETABLE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // RTC alarms do not wake the device, so the alarm can fire late if the device is
                // asleep.
                alarmManager.set(AlarmManager.RTC,
                        curEvent.getStartDate().minusMinutes(intervalMinutes).getMillis(),
                        timetableNotificationIntent);
                Log.v("TimetableSyncReceiver", "created notification on " + notificationTime.toString());
                return;
            }
        }
    }

}
