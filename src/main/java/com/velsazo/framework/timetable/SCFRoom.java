package com.velsazo.framework.timetable;

import com.velsazo.framework.presenceregistration.SCFBeacon;

import java.io.Serializable;

/**
 * A room of a location, with the beacons that mark it for presence registration. Filled by plain
 * Gson, so the field names are the JSON keys.
 */
public class SCFRoom implements Serializable {

    private String name;
    private int capacity;
    private SCFBeacon[] beacons = new SCFBeacon[0];

    public String getName() {
        return name;
    }

    public int getCapacity() {
        return capacity;
    }

    public SCFBeacon[] getBeacons() {
        return beacons;
    }
}
