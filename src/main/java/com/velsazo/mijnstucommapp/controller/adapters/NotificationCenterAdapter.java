/*
 * Binds notifications to RecyclerView rows and passes row taps and long presses to two listeners.
 * The adapter keeps the list it is given and changes that same list, so the caller sees every
 * update, removal, refresh and append. Each update or removal finds the row with indexOf and then
 * redraws only that row. The inner holder reads the adapter's list at the holder's current adapter
 * position, so the listeners get the notification now shown in that row.
 */
package com.velsazo.mijnstucommapp.controller.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsazo.framework.notifications.SCFNotification;
import com.velsazo.framework.utils.SCFDateTimePrinter;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.utils.HtmlCompat;
import com.velsazo.mijnstucommapp.views.HeadingTextView;
import com.velsazo.mijnstucommapp.views.MainTextView;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenterAdapter extends RecyclerView.Adapter<NotificationCenterAdapter.NotificationViewHolder> {

    /**
     * This is the caller's list object, not a copy. refreshItems, addItems and removeItem change
     * it in place, and getItems returns it.
     */
    private ArrayList<SCFNotification> notifications;
    private OnNotificationLongClickListener onNotificationLongClickListener;
    private OnNotificationClickListener onNotificationClickListener;

    public NotificationCenterAdapter(ArrayList<SCFNotification> notifications, OnNotificationLongClickListener onNotificationLongClickListener, OnNotificationClickListener onNotificationClickListener) {
        this.notifications = notifications;
        this.onNotificationLongClickListener = onNotificationLongClickListener;
        this.onNotificationClickListener = onNotificationClickListener;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_center_row_item, parent, false);
        return new NotificationViewHolder(v, onNotificationLongClickListener, onNotificationClickListener);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        SCFNotification item = notifications.get(position);

        holder.tvTitle.setText(item.getTitle());
        // Set on every bind because rows are recycled and onClick hands this view to the listener,
        // so a reused row always starts at two lines.
        holder.tvDescription.setMaxLines(2);
        holder.tvDescription.setText(HtmlCompat.fromHtml(item.getDescription()));
        holder.tvDateReceived.setText(SCFDateTimePrinter.dateTimeToGeneralDetailString(item.getTriggerDate(), holder.itemView.getContext()));
        holder.tvNotificationType.setText((item.getType().getName()));
        // INVISIBLE keeps the indicator's space in the layout, so read and unread rows line up the
        // same way.
        holder.ivUnreadIndicator.setVisibility(item.isRead() ? View.INVISIBLE : View.VISIBLE);
        // Only the last row hides its divider. For example, with 5 items, position 4 gets GONE and
        // positions 0 to 3 get VISIBLE.
        holder.divider.setVisibility(position == notifications.size() - 1 ? View.GONE : View.VISIBLE);
        holder.itemView.setSelected(item.isSelected());
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Finds the row with equals through getPositionOfItem. If the notification is not in the list,
     * the position is -1 and neither the flag nor the view changes.
     */
    public void updateItem(SCFNotification notification, boolean read) {
        int position = getPositionOfItem(notification);

        if (position >= 0) {
            notification.setRead(read);
            notifyItemChanged(position);
        }
    }

    /**
     * Removes the first equal element and animates only that row away. A notification that is not
     * in the list is ignored.
     */
    public void removeItem(SCFNotification notification) {
        int position = getPositionOfItem(notification);

        if (position >= 0) {
            notifications.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Replaces the list's contents in place rather than swapping the reference, so holders and
     * callers that hold the list stay in step. It then redraws every row.
     */
    public void refreshItems(List<SCFNotification> notificationList) {
        notifications.clear();
        notifications.addAll(notificationList);

        notifyDataSetChanged();
    }

    /**
     * The parameter has the same name as the field, so this. is needed to append to the adapter's
     * own list.
     */
    public void addItems(List<SCFNotification> notifications) {
        this.notifications.addAll(notifications);
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the first element equal to the argument, or -1 when there is none.
     */
    public int getPositionOfItem(SCFNotification notification) {
        return notifications.indexOf(notification);
    }

    public ArrayList<SCFNotification> getItems() {
        return notifications;
    }

    public interface OnNotificationLongClickListener {
        void onNotificationLongClick(View view, SCFNotification notification, int position);
    }

    public interface OnNotificationClickListener {
        /**
         * The click also passes the row's description view, so the listener can change that view
         * directly.
         */
        void onNotificationClick(View view, TextView tvExcerpt, SCFNotification notification, int position);
    }

    /**
     * The class is not static so it can read the adapter's notifications list when a click
     * arrives.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private OnNotificationLongClickListener onLongItemClickListener;
        private OnNotificationClickListener onClickListener;

        ImageView ivUnreadIndicator;
        HeadingTextView tvTitle;
        MainTextView tvDescription;
        MainTextView tvDateReceived;
        MainTextView tvNotificationType;
        View divider;

        public NotificationViewHolder(View v, OnNotificationLongClickListener onNotificationLongClickListener, OnNotificationClickListener onNotificationClickListener) {
            super(v);
            // The whole row is the click and long-click target, not a single child view.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            this.onLongItemClickListener = onNotificationLongClickListener;
            this.onClickListener = onNotificationClickListener;

            ivUnreadIndicator = (ImageView) v.findViewById(R.id.iv_notification_unread_indicator);

            tvTitle = (HeadingTextView) v.findViewById(R.id.tv_notification_title);
            tvDescription = (MainTextView) v.findViewById(R.id.tv_notification_message);
            tvDateReceived = (MainTextView) v.findViewById(R.id.tv_notification_date_received);
            tvNotificationType = (MainTextView) v.findViewById(R.id.tv_notification_type);

            divider = v.findViewById(R.id.divider_line);
        }

        @Override
        public void onClick(View view) {
            // The item and the position passed on both come from the adapter position.
            int position = getAdapterPosition();
            // NO_POSITION happens while the item is being removed or the data changed before the
            // next layout. The tap is dropped so no stale index reaches the list.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            onClickListener.onNotificationClick(view, tvDescription, notifications.get(position), position);
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                // Returns true even when the press is ignored. Consuming the long press stops a
                // normal click from firing after it.
                return true;
            }
            onLongItemClickListener.onNotificationLongClick(view, notifications.get(position), position);
            return true;
        }
    }
}
