package com.velsazo.framework.eventcalendar;

/**
 * A category with an id and a name, such as an event category or the type of a notification.
 * Filled by plain Gson, so the field names are the JSON keys.
 */
public class SCFCategory {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
