package com.velsazo.framework.attendance;

import com.velsazo.framework.utils.SCFDateTime;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * One attendance entry, such as an absence or a late arrival. Filled by plain Gson, so the field
 * names are the JSON keys; the dates are kept as the strings sent.
 */
public class SCFAttendanceInfo implements Serializable {

    private String description;
    private String start_date;
    private String end_date;
    /**
     * Types above 1 are unauthorized.
     */
    private int type;

    public String getDescription() {
        return description;
    }

    /**
     * Parsed like the timetable dates, as UTC when no offset is given. Null when it does not parse.
     */
    public DateTime getStartDate() {
        return SCFDateTime.parseDateTimeInUTC(start_date);
    }

    public DateTime getEndDate() {
        return SCFDateTime.parseDateTimeInUTC(end_date);
    }

    public int getType() {
        return type;
    }
}
