package com.velsazo.framework.notifications;

import com.velsazo.framework.eventcalendar.SCFCategory;

import java.util.Date;

import org.joda.time.DateTime;

/**
 * A notification in the notification centre. Filled by plain Gson, so the field names are the
 * JSON keys; the parser reads trigger_date as yyyy-MM-dd'T'HH:mm:ss'Z'.
 */
public class SCFNotification {

    private int id;
    private String title;
    private String description;
    private boolean read;
    private Date trigger_date;
    /**
     * The kind of notification, {"id": N, "name": "shown name"}.
     */
    private SCFCategory type;
    /**
     * Selection in the notification centre. Never in the JSON.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * HTML.
     */
    public String getDescription() {
        return description;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public DateTime getTriggerDate() {
        return new DateTime(trigger_date);
    }

    public SCFCategory getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
