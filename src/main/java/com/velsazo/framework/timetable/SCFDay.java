/*
 * A single day in the timetable: a date, a free-form day label, and two event lists that are
 * created empty the first time they are read. The two navigation methods do nothing, so a day
 * never shifts.
 */
package com.velsazo.framework.timetable;

import com.velsazo.framework.eventcalendar.SCFEventCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SCFDay extends SCFPeriod {

    /**
     * Defaults to the moment the object was built, so getStringDate never sees a null date unless
     * setDate(null) is called.
     */
    private Date date = new Date();

    private ArrayList<SCFEvent> dayEventList;

    private ArrayList<SCFEventCalendar> dayEventCalendarList;
    private String day;

    public SCFDay() {
    }

    /**
     * The given list is stored as is, so later changes by the caller show up here.
     */
    public SCFDay(ArrayList<SCFEvent> dayEventList) {
        this.dayEventList = dayEventList;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    /**
     * Formats as two-digit day, two-digit month and four-digit year, separated by dashes, in the
     * default time zone.
     */
    public String getStringDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return dateFormat.format(date);
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Returns the events of this day, creating an empty list when none is set.
     *
     * @return ArrayList ArrayList with all the day events
     **/
    public ArrayList<SCFEvent> getDayEventList() {
        // Created on first read so that callers can add to the list right away. Later calls return
        // that same instance.
        if (dayEventList == null) {
            dayEventList = new ArrayList<>();
        }
        return dayEventList;
    }

    public void setDayEventList(ArrayList<SCFEvent> dayEventList) {
        this.dayEventList = dayEventList;
    }

    public ArrayList<SCFEventCalendar> getDayEventCalendarList() {
        if (dayEventCalendarList == null) {
            dayEventCalendarList = new ArrayList<>();
        }
        return dayEventCalendarList;
    }

    public void setDayEventCalendarList(ArrayList<SCFEventCalendar> dayEventCalendarList) {
        this.dayEventCalendarList = dayEventCalendarList;
    }

    /**
     * Does nothing; a day does not move to another period.
     */
    @Override
    public void nextPeriod() {

    }

    @Override
    public void previousPeriod() {

    }
}
