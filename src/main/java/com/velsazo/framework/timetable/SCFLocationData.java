package com.velsazo.framework.timetable;

import java.io.Serializable;

/**
 * Holds one location. All fields are set once in the constructor and only getters are exposed, so
 * an instance does not change after creation.
 */
public class SCFLocationData implements Serializable {

    private String id;
    private String name;
    private String value;
    private String key;
    /**
     * Stored as given, with no range check.
     */
    private int capacity;

    /**
     * Constructor: SCFLocationData
     * <p/>
     * This class represents a single location.
     *
     * @param id       The location id.
     * @param name     The location name.
     * @param value    The location value.
     * @param key      The location key.
     * @param capacity The capacity of the location
     */
    public SCFLocationData(String id, String name, String value, String key, int capacity) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.key = key;
        this.capacity = capacity;
    }

    public String getValue() {

        return value;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public int getCapacity() {
        return capacity;
    }

    public String getId() {
        return id;
    }
}
