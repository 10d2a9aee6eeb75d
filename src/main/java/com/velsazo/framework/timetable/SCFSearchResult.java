package com.velsazo.framework.timetable;

import java.io.Serializable;

/**
 * A timetable found by search or by the wizard: a class, a lecturer or a room. The wizard fills it
 * by plain Gson, so the field names are the JSON keys; the search parser sets id and name.
 */
public class SCFSearchResult implements Serializable {

    private String id;
    private String name;
    /**
     * The number of seats, for a room.
     */
    private String capacity;
    /**
     * True when subscribing asks which timetable options to follow.
     */
    private boolean has_timetable_options;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCapacity() {
        return capacity;
    }

    public boolean hasTimetableOptions() {
        return has_timetable_options;
    }
}
