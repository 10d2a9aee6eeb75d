/*
 * A timetable event with names, places, people and times. setStartDate and setEndDate also fill
 * derived strings (start time, end time and a day-month-year date), and getWeekNumber and
 * compareTo read that date string. So the start must be set through the setter before either is
 * used. Equality and hashing use only the id; ordering uses only the start day.
 */
package com.velsazo.framework.timetable;

import com.velsazo.framework.utils.SCFDateTime;
import com.velsazo.framework.utils.SCFDateTimePrinter;

import java.io.Serializable;

import org.joda.time.DateTime;

public class SCFEvent extends SCFPeriod implements Serializable, Comparable<SCFEvent> {

    private int id;
    /**
     * Only filled by setStartDate; stays null until a start date is set.
     */
    private String date;
    private DateTime startDate;
    private DateTime endDate;
    private String startTime;
    private String endTime;
    private String nameShort;
    private String nameLong;
    private String day;
    private String description;
    private String status;

    private String activityTypeName;
    private String locations;
    private String buildings;
    private String[] attendees;
    private String[] invitees;
    private String notes;

    private SCFLocation[] locationArray;

    private boolean highlighted;

    public SCFEvent() {

    }

    /**
     * Compares the calendar dates of both starts and ignores the time. A null start on either
     * side, or a null event, is caught and gives false.
     */
    public boolean isSameDay(SCFEvent event) {

        try {
            return getStartDate().toLocalDate().equals(event.getStartDate().toLocalDate());
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * True once the end lies before the current UTC time; a missing end gives false.
     */
    public boolean isExpired() {
        try {
            return getEndDate().isBefore(SCFDateTime.getCurrentUTCTime());
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Keeps startTime ("HH:mm") and the date string ("dd-MM-yyyy") in step with the start. Setting
     * startDate any other way would leave them stale.
     */
    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
        this.startTime = SCFDateTimePrinter.printLocalTime(startDate, "HH:mm");
        this.date = SCFDateTimePrinter.printLocalTime(startDate, "dd-MM-yyyy");
    }

    /**
     * Keeps endTime in step with endDate; nothing else is derived from the end.
     */
    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
        this.endTime = SCFDateTimePrinter.printLocalTime(endDate, "HH:mm");
    }

    public void setNameShort(String nameShort) {
        this.nameShort = nameShort;
    }

    public void setNameLong(String nameLong) {
        this.nameLong = nameLong;
    }

    public void setActivityTypeName(String activityTypeName) {
        this.activityTypeName = activityTypeName;
    }

    public void setAttendees(String[] attendees) {
        this.attendees = attendees;
    }

    public void setInvitees(String[] invitees) {
        this.invitees = invitees;
    }

    public void setLocations(String locations) {
        this.locations = locations;
    }

    public void setBuildings(String buildings) {
        this.buildings = buildings;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getNameShort() {
        return nameShort;
    }

    public String getNameLong() {
        return nameLong;
    }

    public String getActivityTypeName() {
        return activityTypeName;
    }

    public String[] getAttendees() {
        return attendees;
    }

    public String[] getInvitees() {
        return invitees;
    }

    public String getLocations() {
        return locations;
    }

    public String getBuildings() {
        return buildings;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Parses the date string written by setStartDate in UTC and returns its week of the week-based
     * year.
     */
    public int getWeekNumber() {

        return SCFDateTime.parseDateTimeInUTC(getDate()).getWeekOfWeekyear();
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDay() {
        return day;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void nextPeriod() {

    }

    @Override
    public void previousPeriod() {

    }

    /**
     * Orders by start day only: -1 if this day is earlier, 0 if both date strings match, otherwise
     * 1. Two events on the same day at different times compare as 0.
     */
    @Override
    public int compareTo(SCFEvent compareEvent) {


        // ascending order
        if (startDate.toLocalDate().isBefore(compareEvent.getStartDate().toLocalDate())) {
            return -1;
        } else if (getDate().equals(compareEvent.getDate())) {
            return 0;
        }
        return 1;
    }

    public SCFLocation[] getLocationArray() {
        return locationArray;
    }

    public void setLocationArray(SCFLocation[] locationArray) {
        this.locationArray = locationArray;
    }

    /**
     * Events with the same id are equal even if every other field differs. Otherwise it falls back
     * to the inherited check, which SCFPeriod does not override.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if ((object instanceof SCFEvent) && (((SCFEvent) object).getId() == this.getId())) result = true;

        else result = super.equals(object);

        return result;

    }

    /**
     * Returns the id so that equal events share a hash code.
     */
    @Override
    public int hashCode() {
        return id;
    }
}
