package com.velsazo.framework.timetable;

/**
 * A part of a timetable that a subscription can follow or leave out. Filled by plain Gson inside a
 * subscription, so the field names are the JSON keys.
 */
public class SCFTimetableOption {

    private String id;
    private String name;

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
}
