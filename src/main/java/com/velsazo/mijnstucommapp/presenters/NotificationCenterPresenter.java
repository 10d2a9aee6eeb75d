package com.velsazo.mijnstucommapp.presenters;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velsazo.framework.api.ForceLoad;
import com.velsazo.framework.api.SCFApi;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.notifications.SCFNotification;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

/**
 * Notification Center Presenter used for retrieving and performing
 * update, removal, and other actions on push notifications.
 */
public class NotificationCenterPresenter implements NotificationCenterContract.Presenter {

    private NotificationCenterContract.View view;

    /**
     * Page size, sent as the count parameter on every list request.
     */
    public static final int NOTIFICATION_REQUEST_COUNT = 10;

    public NotificationCenterPresenter(NotificationCenterContract.View view) {
        this.view = view;
    }

    /**
     * Retrieve a list of notifications.
     * @param index index at where to begin pulling notifications from. Offset.
     */
    @Override
    public void retrieveNotifications(int index) {
        // count is the page size and index the offset of the first notification requested.
        HashMap<String, String> urlParameters = new HashMap<>();
        urlParameters.put("count", String.valueOf(NOTIFICATION_REQUEST_COUNT));
        urlParameters.put("index", String.valueOf(index));

        // Make API request to the user notifications resource in the Explorer API.
        SCFExplorerApi.getInstance().getRequest(R.string.explorer_resource_user_notifications, ForceLoad.HARD_FORCE, urlParameters, new SCFInstitutionResponseHandler() {
            @Override
            public void onStart() { }

            @Override
            public void onSuccess(Object... response) {
                // Only response[0] is used, and it is cast to ArrayList<SCFNotification>; any
                // other type throws ClassCastException. Failures are ignored, so the view keeps
                // its current list.
                if (response != null && response.length > 0) {
                    view.updateView((ArrayList<SCFNotification>) response[0]);
                }
            }

            @Override
            public void onFailure(String message, boolean wrongCredentials) { }

            @Override
            public void onComplete() { }
        });
    }

    /**
     * Refresh the view with fresh notifications from the API.
     * It will work as if no notifications were loaded yet.
     */
    @Override
    public void refreshNotifications() {
        HashMap<String, String> urlParameters = new HashMap<>();
        urlParameters.put("count", String.valueOf(NOTIFICATION_REQUEST_COUNT));
        // Always index 0, so the view receives the first page again.
        urlParameters.put("index", String.valueOf(0));

        // Make API request to the user notifications resource in the Explorer API.
        SCFExplorerApi.getInstance().getRequest(R.string.explorer_resource_user_notifications, ForceLoad.HARD_FORCE, urlParameters, new SCFInstitutionResponseHandler() {

            @Override
            public void onSuccess(Object... response) {
                if (response != null && response.length > 0) {
                    view.refreshView((ArrayList<SCFNotification>) response[0]);
                }
            }
            @Override
            public void onComplete() { }
            @Override
            public void onFailure(String message, boolean wrongCredentials) { }
            @Override
            public void onStart() { }
        });
    }

    /**
     * Performs an update for a notification, marking it as read or unread.
     * @param notification Notification object to update.
     */
    @Override
    public void updateNotification(final SCFNotification notification, final boolean markedAsRead, Context context) {

        // Build the URL.
        String notificationResource = context.getString(R.string.explorer_resource_user_notifications);
        // The endpoint is the resource, "/" and the id, e.g. id 42 appends "/42".
        String notificationEndpoint = notificationResource +"/"+ String.valueOf(notification.getId());

        // Put the data into a body JSON that will be sent to the API.
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        // The body is {"read":true} or {"read":false}.
        jsonObject.addProperty("read", markedAsRead);

        String jsonData = gson.toJson(jsonObject);
        RequestBody body = RequestBody.create(SCFApi.JSON, jsonData);

        SCFExplorerApi.getInstance().putRequest(notificationEndpoint, body, new SCFInstitutionResponseHandler() {

            @Override
            public void onSuccess(Object... responses) {
                // Received response from server.
            }

            @Override
            public void onStart() {
                // The view changes when the request starts, before the server answers. The failure
                // handler changes the view back.
                view.updateNotificationViewItem(notification, markedAsRead);
            }

            @Override
            public void onFailure(String message, boolean failed) {
                view.updateNotificationViewItem(notification, !markedAsRead);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Deletes a certain notification from the server.
     * The notification is removed from the view as soon as the request starts.
     * @param notification
     * @param context
     */
    @Override
    public void deleteNotification(final SCFNotification notification, Context context) {
        // Build the URL.
        String notificationResource = context.getString(R.string.explorer_resource_user_notifications);
        String notificationEndpoint = notificationResource +"/"+ String.valueOf(notification.getId());

        // null is passed as the body.
        SCFExplorerApi.getInstance().deleteRequest(notificationEndpoint, null, new SCFInstitutionResponseHandler() {
            @Override
            public void onSuccess(Object... responses) {

            }

            @Override
            public void onStart() {
                // Removed from the view on start. A failed request leaves it removed there.
                view.deleteNotificationViewItem(notification);
            }

            @Override
            public void onFailure(String message, boolean failed) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Controller method that handles with what the view has to do when it needs to have
     * a specific update.
     * @param parentView parent card view.
     * @param notification notification object.
     */
    @Override
    public void updateNotificationViewState(View parentView, SCFNotification notification) {
        // Passes straight to the view; no state is kept here.
        view.adjustNotificationViewState(parentView, notification);
    }
}
