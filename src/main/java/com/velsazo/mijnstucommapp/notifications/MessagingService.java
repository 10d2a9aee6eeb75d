/*
 * Turns incoming Firebase data messages into a system notification that opens MainActivity. The
 * data map's fields are copied into one Bundle. That Bundle serves both as the intent extras and
 * as the source from which SCFNotificationBuilder reads the title and text.
 */
package com.velsazo.mijnstucommapp.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {

    /**
     * The same id is used for every notify call, so each new push replaces the notification
     * currently shown.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Map parseNotification = message.getData();

        // Messages without a data payload produce no notification.
        if (parseNotification.size() > 0) {
            String notificationId, messageText, title, contentItemId, notificationTypeId;

            // Absent keys fall back to defaults: the id and type become "0", the texts become
            // empty, and the content item becomes null so that key is left out of the bundle.
            notificationId = (parseNotification.containsKey("notification_id")) ?
                    (String) parseNotification.get("notification_id") : "0";
            messageText = (parseNotification.containsKey("message")) ?
                    (String) parseNotification.get("message") : "";
            title = (parseNotification.containsKey("title")) ?
                    (String) parseNotification.get("title") : "";
            contentItemId = (parseNotification.containsKey("content_item_id")) ?
                    (String) parseNotification.get("content_item_id") : null;
            notificationTypeId = (parseNotification.containsKey("notification_type")) ?
                    (String) parseNotification.get("notification_type") : "0";

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            // Integer.parseInt throws NumberFormatException for a non-numeric type or id, so such
            // a message is not shown.
            int notification_type = Integer.parseInt(notificationTypeId);
            // This id only travels in the extras; the displayed notification uses NOTIFICATION_ID.
            int id = Integer.parseInt(notificationId);

            Intent i = new Intent(this, MainActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("notification_type", notification_type);
            bundle.putInt("notification_id", id);
            bundle.putString("title", title);
            bundle.putString("message", messageText);

            if (contentItemId != null) {
                bundle.putInt("content_item_id", Integer.parseInt(contentItemId));
            }
            i.putExtras(bundle);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras with this message's bundle.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

            SCFNotificationBuilder builder = new SCFNotificationBuilder(this, bundle);
            builder.setContentIntent(pendingIntent);

            notificationManager.notify(MessagingService.NOTIFICATION_ID, builder.build());
        }
    }
}
