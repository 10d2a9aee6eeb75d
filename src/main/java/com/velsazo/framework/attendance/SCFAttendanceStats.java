package com.velsazo.framework.attendance;

import java.io.Serializable;

/**
 * Attendance figures, as hours (absolute) or as percentages (relative). Filled by plain Gson, so
 * the field names are the JSON keys.
 */
public class SCFAttendanceStats implements Serializable {

    private double current;
    private double total;
    private double authorized;
    private double unauthorized;
    /**
     * The minimum attendance required.
     */
    private int min;

    public double getCurrent() {
        return current;
    }

    public double getTotal() {
        return total;
    }

    public double getAuthorized() {
        return authorized;
    }

    public double getUnauthorized() {
        return unauthorized;
    }

    public int getMin() {
        return min;
    }
}
