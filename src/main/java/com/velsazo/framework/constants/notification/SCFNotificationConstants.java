/*
 * Key strings for a notification's content item id, id, title and description; the description is
 * stored under the key "message".
 */
package com.velsazo.framework.constants.notification;

public class SCFNotificationConstants {
    public static final String KEY_CONTENT_ITEM_ID = "content_item_id";
    public static final String KEY_ID = "notification_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "message";

}
