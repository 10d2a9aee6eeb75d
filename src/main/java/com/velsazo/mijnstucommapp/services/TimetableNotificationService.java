package com.velsazo.mijnstucommapp.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velsazo.framework.constants.notification.NotificationConstants;
import com.velsazo.framework.utils.SCFRequestCodes;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.notifications.SCFNotificationBuilder;
import com.velsazo.mijnstucommapp.receivers.TimetableSyncReceiver;

import java.util.Date;

/**
 * Service will be evoked when a new notification needs to be shown based on the currently
 * set preference regarding timetable notifications. Whenever this service has launched a new
 * timetable sync will be set using AlarmManager
 *
 * @see TimetableSyncReceiver
 */
public class TimetableNotificationService extends IntentService {

    public TimetableNotificationService() {
        super("TimetableNotificationService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Log.v("TimetableService", "Last check before actually sending notification");
        // The preference is checked again because it may have been turned off after the alarm was
        // set. Returning here also sets no new sync alarm, so the chain of syncs stops.
        if (!preferences.getBoolean(getResources().getString(R.string.preference_key_notifications_timetable), false)) {
            return;
        }
        Log.v("TimetableService", "User wants notification : " + preferences.getBoolean(getResources().getString(R.string.preference_key_notifications_timetable), false));
        // Interval for which a notification is sent (ex: 5, 15, 30 minutes etc.)
        // String because of the array value parsing within the settings menu
        String notificationInterval = preferences.getString(
                getResources().getString(R.string.preference_key_notifications_timetable_interval),
                getResources().getStringArray(R.array.notifications_timetable_strings_minutes)[2]
        );
        String notificationMessage;

        // The message is customized based on the interval
        if (notificationInterval.equals("0")) {
            notificationMessage = String.format(getResources().getString(R.string.settings_notifications_timetable_notification_string_0), intent.getStringExtra("long_name"));
        } else {
            notificationMessage = String.format(getResources().getString(R.string.settings_notifications_timetable_notification_string), intent.getStringExtra("long_name"), notificationInterval);
        }

        SCFNotificationBuilder builder = new SCFNotificationBuilder(this);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setTitle(getResources().getString(R.string.notification_timetable_title));
        builder.setDescription(notificationMessage);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent mainIntent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        // The value 4 matches the notification id and the PendingIntent request code used here.
        bundle.putInt("notification_type", NotificationConstants.TIMETABLE);
        mainIntent.putExtras(bundle);
        builder.setContentIntent(PendingIntent.getActivity(this, SCFRequestCodes.NOTIFICATION_TIMETABLE, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Each notification schedules the next sync, which in turn sets the alarm for the next
        // event.
        generateNewNotifications();
        mNotifyMgr.notify(4, builder.build());
    }

    // Sets a new alarm that will set new notifications.
    private void generateNewNotifications() {
        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Request code 6 with FLAG_UPDATE_CURRENT keeps one immediate sync alarm. Setting it again
        // replaces the previous one, but not the 12-hour sync with request code 5.
        PendingIntent backgroundServiceIntent = PendingIntent.getBroadcast(
                this,
                6, new Intent(this, TimetableSyncReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // The trigger time is now, so the sync runs as soon as AlarmManager delivers it.
        manager.set(AlarmManager.RTC, new Date().getTime(), backgroundServiceIntent);
    }

}
