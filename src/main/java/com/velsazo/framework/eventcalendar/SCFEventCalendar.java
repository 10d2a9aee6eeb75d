/*
 * A news item extended with event dates, registration flags and dates, URLs and a type, kept as a
 * Serializable bean with plain getters and setters. It has its own id field, and getId and setId
 * are overridden so that both use that field. getContentValues builds a ContentValues row for the
 * Android calendar provider from the start and end times, the title and description with HTML
 * markup stripped, and a fixed time zone.
 */
package com.velsazo.framework.eventcalendar;

import android.content.ContentValues;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.Html;

import com.velsazo.framework.news.SCFNews;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Description of an event calendar.
 */
public class SCFEventCalendar extends SCFNews implements Serializable {
    /**
     * getId and setId in this class read and write only this field.
     */
    private int id;
    private boolean isRegistrationAllowed;
    private boolean isDeRegistrationAllowed;
    private boolean isRegistered;
    /**
     * These Joda DateTime fields are null until they are set.
     */
    private DateTime registrationStartDate;
    private DateTime registrationEndDate;
    private DateTime eventStartDate;
    private DateTime eventEndDate;
    private String externalUrl;
    private String url;
    private String type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public boolean isRegistrationAllowed() {
        return isRegistrationAllowed;
    }

    public void setRegistrationAllowed(boolean registrationAllowed) {
        isRegistrationAllowed = registrationAllowed;
    }

    public boolean isDeRegistrationAllowed() {
        return isDeRegistrationAllowed;
    }

    public void setDeRegistrationAllowed(boolean deRegistrationAllowed) {
        isDeRegistrationAllowed = deRegistrationAllowed;
    }

    public DateTime getRegistrationStartDate() {
        return registrationStartDate;
    }

    public void setRegistrationStartDate(DateTime registrationStartDate) {
        this.registrationStartDate = registrationStartDate;
    }

    public DateTime getRegistrationEndDate() {
        return registrationEndDate;
    }

    public void setRegistrationEndDate(DateTime registrationEndDate) {
        this.registrationEndDate = registrationEndDate;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    public void setRegistered(boolean registered) {
        isRegistered = registered;
    }

    public DateTime getEventStartDate() {
        return eventStartDate;
    }

    public void setEventStartDate(DateTime eventStartDate) {
        this.eventStartDate = eventStartDate;
    }

    public DateTime getEventEndDate() {
        return eventEndDate;
    }

    public void setEventEndDate(DateTime eventEndDate) {
        this.eventEndDate = eventEndDate;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    /**
     * eventStartDate and eventEndDate must both be set, because getMillis is called on each of
     * them.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        // Both times become epoch milliseconds; for example, an event from 10:00 to 12:00 gives
        // DTEND minus DTSTART of 7,200,000.
        final long start = eventStartDate.getMillis();
        final long end = eventEndDate.getMillis();

        contentValues.put(CalendarContract.Events.DTSTART, start);
        contentValues.put(CalendarContract.Events.DTEND, end);

        // From API 24 the fromHtml variant that takes a mode is used, and older versions use the
        // one-argument form; toString keeps the text and drops the tags, so "<b>Open day</b>"
        // becomes "Open day".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentValues.put(CalendarContract.Events.TITLE, Html.fromHtml(getTitle(), Html.FROM_HTML_MODE_LEGACY).toString());
            contentValues.put(CalendarContract.Events.DESCRIPTION, Html.fromHtml(getDescription(), Html.FROM_HTML_MODE_LEGACY).toString());
        } else {
            contentValues.put(CalendarContract.Events.TITLE, Html.fromHtml(getTitle()).toString());
            contentValues.put(CalendarContract.Events.DESCRIPTION, Html.fromHtml(getDescription()).toString());
        }

        // The event zone is fixed and not taken from the device, while DTSTART and DTEND remain
        // absolute millisecond instants.
        contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, "Europe/Amsterdam");

        return contentValues;
    }

    /**
     * A free-form string that nothing in this class interprets.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
