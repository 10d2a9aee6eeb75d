/*
 * Splits the notification center into a view and a presenter. The view renders, updates and
 * removes notification items. The presenter loads notifications by offset, reloads them from the
 * start, marks them read or unread, and deletes them through the server.
 */
package com.velsazo.mijnstucommapp.presenters;

import android.content.Context;
import android.widget.TextView;

import com.velsazo.framework.notifications.SCFNotification;

import java.util.List;

/**
 * Notification center module contract.
 */
public interface NotificationCenterContract {

    /**
     * Interface for the view.
     */
    interface View {
        void updateView(List<SCFNotification> notifications);
        void refreshView(List<SCFNotification> notifications);
        /**
         * read is the state to display, and the presenter calls this again with the opposite value
         * to undo it when the update request fails.
         */
        void updateNotificationViewItem(SCFNotification notification, boolean read);
        void adjustNotificationViewState(android.view.View parentView, SCFNotification notification);
        void deleteNotificationViewItem(SCFNotification notification);
        void animateTextView(TextView view, int amount);
        int getAmountSelected();
    }

    /**
     * Interface for the presenter.
     */
    interface Presenter {
        /**
         * offset is the index of the first notification to fetch, and the presenter requests pages
         * of ten.
         */
        void retrieveNotifications(int offset);
        void refreshNotifications();
        void updateNotification(SCFNotification notification, boolean read, Context context);
        void deleteNotification(SCFNotification notification, Context context);
        void updateNotificationViewState(android.view.View parentView, SCFNotification notification);
    }
}
