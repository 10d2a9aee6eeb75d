/*
 * Assembles an Android notification either from a push Bundle or from texts set by the caller.
 * Each setter except setAutoCancel and setContentIntent only fills a field that is still empty, so
 * the first value set wins. build() fills the remaining gaps from the bundle, or derives the
 * preview from the description when there is no bundle. It then adds default icons and passes
 * everything to NotificationCompat on the default channel.
 */
package com.velsazo.mijnstucommapp.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.velsazo.mijnstucommapp.R;

public class SCFNotificationBuilder {

    /**
     * Previews of 37 characters or more are cut to their first 37 characters plus "...". For
     * example, a 50-character message becomes 40 characters, and a null or shorter text is kept as
     * it is.
     */
    private static final int MAX_CHARACTERS_PREVIEW = 37;
    private PendingIntent               contentIntent;
    private Bitmap                      bitmapLargeIcon;
    private Bundle                      message;
    private Context                     context;
    /**
     * A resource id of 0 means no small icon has been set yet.
     */
    private int                         drawableSmallIcon;
    private String                      previewText, fullText, title;

    /**
     * True unless changed, so tapping the notification dismisses it.
     */
    private boolean autoCancel;

    // Builds the notification from the bundle of a push notification
    public SCFNotificationBuilder(Context context, Bundle notification) {
        this.context = context;
        this.message = notification;

        autoCancel = true;
    }

    // The caller sets the texts itself
    public SCFNotificationBuilder(Context context) {
        this.context = context;
        autoCancel = true;
    }

    public void setPreviewText(String previewText) {
        if (this.previewText == null || this.previewText.equals("")) {
            if (previewText != null && previewText.length() >= MAX_CHARACTERS_PREVIEW) {
                this.previewText = previewText.substring(0, MAX_CHARACTERS_PREVIEW) + "...";
            } else {
                this.previewText = previewText;
            }
        }
    }

    public void setSmallIcon(int drawableSmallIcon) {
        if (this.drawableSmallIcon == 0) {
            this.drawableSmallIcon = drawableSmallIcon;
        }
    }

    public void setLargeIcon(int drawableLargeIcon) {
        if (this.bitmapLargeIcon == null) {
            // Decodes the resource into a bitmap right away, on the calling thread.
            this.bitmapLargeIcon = BitmapFactory.decodeResource(context.getResources(), drawableLargeIcon);
        }
    }

    /**
     * Bitmap override for similar functions.
     */
    public void setLargeIcon(Bitmap bitmap) {
        if (this.bitmapLargeIcon == null) {
            this.bitmapLargeIcon = bitmap;
        }
    }

    public void setDescription(String fullText) {
        if (this.fullText == null || this.fullText.equals("")) {
            this.fullText = fullText;
        }
    }

    public void setTitle(String title) {
        if (this.title == null || this.title.equals("")) {
            this.title = title;
        }
    }

    /**
     * Sets closeOnClick; defaults to true without having to call it.
     */
    public void setAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    /**
     * PendingIntent can be used to open up an activity.
     */
    public void setContentIntent(PendingIntent pendingIntent) {
        this.contentIntent = pendingIntent;
    }

    private void prepareTheBuild() {
        setSmallIcon(R.drawable.ic_notification);
        setLargeIcon(R.drawable.ic_launcher);
    }

    private void prepareBuildWithBundle() {
        // The bundle's message fills both the truncated preview and the full expanded text.
        setPreviewText(message.getString("message"));
        setDescription(message.getString("message"));
        setTitle(message.getString("title"));
    }

    private void prepareBuildWithoutBundle() {
        // Without a bundle the preview comes from the description. Unless setPreviewText was used,
        // setDescription must be called before build for any preview to appear.
        setPreviewText(fullText);
    }

    public Notification build() {
        // Settles the texts before the icons; because setters never overwrite, values the caller
        // set beforehand take precedence over the bundle and the defaults.
        if (message != null) {
            prepareBuildWithBundle();
        } else {
            prepareBuildWithoutBundle();
        }

        prepareTheBuild();

        // Create a push notification based on the data received
        return new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
                .setSmallIcon(drawableSmallIcon)
                .setLargeIcon(bitmapLargeIcon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(fullText))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(autoCancel)
                .setContentText(previewText)
                .setContentIntent(contentIntent).build();
    }
}
