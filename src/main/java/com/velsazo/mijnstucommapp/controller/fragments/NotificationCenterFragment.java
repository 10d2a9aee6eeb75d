package com.velsazo.mijnstucommapp.controller.fragments;

import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.notifications.SCFNotification;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;
import com.velsazo.mijnstucommapp.controller.activities.MainActivity;
import com.velsazo.mijnstucommapp.controller.activities.defaults.DefaultActivity;
import com.velsazo.mijnstucommapp.controller.adapters.NotificationCenterAdapter;
import com.velsazo.mijnstucommapp.controller.fragments.defaults.DefaultFragment;
import com.velsazo.mijnstucommapp.listeners.EndlessScrollListener;
import com.velsazo.mijnstucommapp.presenters.NotificationCenterContract;
import com.velsazo.mijnstucommapp.presenters.NotificationCenterPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @file NotificationCenterFragment.java
 * A fragment for viewing notifications
 */

public class NotificationCenterFragment extends DefaultFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        NotificationCenterAdapter.OnNotificationLongClickListener,
        NotificationCenterAdapter.OnNotificationClickListener,
        NotificationCenterContract.View {

    // Interface with views
    private ProgressBar progressBar;
    private TextView placeholder;
    private Holder holder;

    // Interface with data
    private ArrayList<SCFNotification> notifications;
    private NotificationCenterAdapter notificationCenterAdapter;
    private EndlessScrollListener endlessScrollListener;

    // Interface with current state (used for action mode)
    private ActionMode actionMode;
    private ActionMode.Callback actionModeCallback;
    private SCFNotification selectedNotification;
    private int amountSelected;
    // In case we reach the end of the list when retrieving notifications, we don't want to keep on trying to get more!
    private boolean canRetrieveMoreNotifications;

    // The presenter
    private NotificationCenterContract.Presenter presenter;

    public NotificationCenterFragment() {
    }

    /**
     * Create a new instance of `this`
     * @return a new instance of `this`
     */
    public static NotificationCenterFragment newInstance() {
        return new NotificationCenterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.notifications = new ArrayList<>();

        this.notificationCenterAdapter = new NotificationCenterAdapter(this.notifications, this, this);
        this.presenter = new NotificationCenterPresenter(this);
        this.canRetrieveMoreNotifications = true;
        this.actionModeCallback = new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_notification_center_item, menu);

                menu.findItem(selectedNotification.isRead() ?
                        R.id.action_notification_item_mark_read :
                        R.id.action_notification_item_mark_unread
                ).setVisible(false);

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                SCFConfigHandler configHandler = SCFConfigHandler.getInstance();

                // Color the action mode bar like the toolbar
                ((DefaultActivity) getActivity()).setActionModeBackgroundColor(mode, configHandler.getToolbarColor());

                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Handle item click here...

                switch (item.getItemId()) {

                    // Mark as read
                    case R.id.action_notification_item_mark_read:
                        presenter.updateNotification(
                                selectedNotification,
                                true,
                                getContext());
                        break;

                    // Mark as unread
                    case R.id.action_notification_item_mark_unread:
                        presenter.updateNotification(
                                selectedNotification,
                                false,
                                getContext());
                        break;

                    // Delete
                    case R.id.action_notification_item_delete:
                        presenter.deleteNotification(
                                selectedNotification,
                                getContext());
                        break;

                    // Whatever
                    default:
                        break;
                }

                // Finish action mode
                if (actionMode != null) actionMode.finish();

                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;

                // Deselect all views
                for (SCFNotification notification : notificationCenterAdapter.getItems()) {
                    if (notification.isSelected()) {
                        notification.setSelected(false);
                        notificationCenterAdapter.notifyItemChanged(notificationCenterAdapter.getPositionOfItem(notification));
                    }
                }
            }
        };

        // Retains references on rotate
        setRetainInstance(true);

        // Enables list to have its own little toolbar
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set the title of the toolbar
        ((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.fragment_title_notification_center));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.holder = new Holder(view);

        // Make sure we can refresh the recyclerview
        this.holder.srlNotifications.setOnRefreshListener(this);

        // Color the refresh animation
        this.holder.srlNotifications.setColorSchemeResources(
                R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);

        // Set-up the RecyclerView that will contain the fragment entries
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        this.holder.rvNotifications.setLayoutManager(linearLayoutManager); // 1 item per row

        // Create scroll listener that loads more notifications
        this.endlessScrollListener = new EndlessScrollListener(linearLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if (canRetrieveMoreNotifications) {
                    presenter.retrieveNotifications(notificationCenterAdapter.getItemCount());
                }
            }
        };

        // Connect adapter and scroll listener
        this.holder.rvNotifications.addOnScrollListener(this.endlessScrollListener);
        this.holder.rvNotifications.setAdapter(this.notificationCenterAdapter);

        // Get the placeholder and loading spinner
        this.placeholder = (TextView) view.findViewById(R.id.placeholder);
        this.progressBar = (ProgressBar) view.findViewById(R.id.loading_spinner);
        this.progressBar.setVisibility(View.VISIBLE);

        // Start the process by calling force update
        forceUpdateContent(ForceLoad.HARD_FORCE);
    }

    @Override
    public void updateView(List<SCFNotification> notifications) {

        // Add the items to our list while retaining the previous ones
        this.notificationCenterAdapter.addItems(notifications);

        // In case we got less than 10 items, we assume we reached the end of the list
        this.canRetrieveMoreNotifications = notifications.size() >= 10;
    }

    @Override
    public void refreshView(List<SCFNotification> notifications) {

        // Replace all items
        this.notificationCenterAdapter.refreshItems(notifications);

        // Make fresh start, as if no notifications were loaded
        this.endlessScrollListener.resetState();
        this.canRetrieveMoreNotifications = true;
    }

    @Override
    public void updateNotificationViewItem(SCFNotification notification, boolean read) {
        this.notificationCenterAdapter.updateItem(notification, read);
    }

    @Override
    public void deleteNotificationViewItem(SCFNotification notification) {
        this.notificationCenterAdapter.removeItem(notification);
    }

    /**
     * Run whenever one of the items in the recyclerview is long clicked.
     * It'll create an ActionMode.
     *
     * @param view the view that is clicked
     * @param item the item associated with the view
     * @param position the position of the item in the recyclerview
     */
    @Override
    public void onNotificationLongClick(View view, SCFNotification item, int position) {
        if (this.actionMode == null) {

            // Save item as current selected
            this.selectedNotification = item;

            this.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this.actionModeCallback);
            this.actionMode.setTitle(R.string.fragment_title_notification_center_edit);

            // Make the item appear as being selected
            item.setSelected(true);
            this.notificationCenterAdapter.notifyItemChanged(position);

            this.amountSelected++;
        } else {
            presenter.updateNotificationViewState(view, item);
        }
    }

    /**
     * Run whenever one of the items in the recyclerview is clicked.
     * It'll update a selected item (see some border and check images pop up) or deselect it
     *
     * @param clickedView the view that is clicked
     * @param expandableView the textview that expand/collapses
     * @param item the item associated with the view
     * @param position the position of the item in the recyclerview
     */
    @Override
    public void onNotificationClick(final View clickedView, final TextView expandableView, final SCFNotification item, final int position) {

        expandableView.post(new Runnable() {
            @Override
            public void run() {

                // Expand when collapsed to 2 lines, otherwise collapse back to 2 lines
                if (expandableView.getLineCount() == 2) {
                    int lines = calculateMaxLinesOfTextView(expandableView);
                    animateTextView(expandableView, lines);
                } else {
                    animateTextView(expandableView, 2);
                }
            }
        });

        if (this.actionMode != null) presenter.updateNotificationViewState(clickedView, item);
    }

    public int calculateMaxLinesOfTextView(TextView textView){
        int text_view_width = textView.getWidth();
        Paint paint = textView.getPaint();
        float letter_width = paint.measureText("w");
        final int chars_per_line = Math.round(text_view_width/letter_width);
        final int line_count = textView.getText().toString().length()/chars_per_line;
        return line_count;
    }

    @Override
    public void animateTextView(TextView textView, int lines) {
        ObjectAnimator animation = ObjectAnimator.ofInt(textView, "maxLines", lines);
        animation.setDuration(lines * 15).start();
    }

    @Override
    public void adjustNotificationViewState(View clickedView, SCFNotification item) {
        if (clickedView.isSelected()) {
            // We deselect a selected view
            item.setSelected(false);
            this.amountSelected--;
        } else {
            // Silently deselect the current selected item if there was one
            if (this.amountSelected > 0) this.selectedNotification.setSelected(false); // we assume just 1 notification will ever be down here!
            item.setSelected(true);
        }

        // Save item as current selected
        this.selectedNotification = item;

        // Make the item appear as being (un-)selected
        this.notificationCenterAdapter.notifyDataSetChanged();

        // Hide/show appropriate actions in actionbar based on newly selected notification
        Menu menu = this.actionMode.getMenu();
        menu.findItem(R.id.action_notification_item_mark_read).setVisible(!this.selectedNotification.isRead());
        menu.findItem(R.id.action_notification_item_mark_unread).setVisible(this.selectedNotification.isRead());

        // Kill actionbar if there is no more selected item
        if (this.amountSelected <= 0) if (this.actionMode != null) this.actionMode.finish();
    }

    @Override
    public int getAmountSelected() {
        return this.amountSelected;
    }

    @Override
    public void updateContent(ArrayList<?> entries) {
        // Add all items from notifications to our collection
        this.notifications.clear();
        this.notifications.addAll((Collection<? extends SCFNotification>)entries);
        this.notificationCenterAdapter.notifyDataSetChanged();

        // Hide loading spinner
        this.progressBar.setVisibility(View.GONE);

        // We show the placeholder when the list of notifications is blank
        this.placeholder.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getResourceUrl() {
        return this.resources.getString(R.string.explorer_resource_user_notifications);
    }

    @Override
    protected String nameInMenu() {
        return getString(R.string.config_menu_notification_center);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Return inflated layout
        return inflater.inflate(R.layout.fragment_notification_center, container, false);
    }

    @Override
    public void onRefresh() {
        // Refresh the notifications
        this.presenter.refreshNotifications();

        this.holder.srlNotifications.setRefreshing(false);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Close the action mode when leaving
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
    }

    /**
     * Inner class for interface holding.
     */
    private class Holder {

        RecyclerView rvNotifications;
        SwipeRefreshLayout srlNotifications;

        private Holder(View view) {
            this.rvNotifications = (RecyclerView) view.findViewById(R.id.rv_notification_center);
            this.srlNotifications = (SwipeRefreshLayout) view.findViewById(R.id.srl_notification_center);
        }
    }
}
