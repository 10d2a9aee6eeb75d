package com.velsazo.framework.timetable;

import java.io.Serializable;

/**
 * The location of an event: a building with its address and rooms. Filled by plain Gson, so the
 * field names are the JSON keys.
 */
public class SCFLocation implements Serializable {

    private String building;
    private String address;
    private String city;
    private SCFRoom[] rooms = new SCFRoom[0];

    public SCFLocation() {
    }

    public SCFLocation(String building, SCFRoom[] rooms) {
        this.building = building;
        this.rooms = rooms;
    }

    public String getBuilding() {
        return building;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public SCFRoom[] getRooms() {
        return rooms;
    }
}
