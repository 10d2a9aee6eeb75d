/*
 * Gson model for an attendance response: the "total" object becomes one SCFAttendanceItem and the
 * "items" array becomes a list of SCFAttendanceInfo entries.
 */
package com.velsazo.framework.attendance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SCFAttendance implements Serializable {

    @SerializedName("total")
    @Expose
    private SCFAttendanceItem total;
    /**
     * The JSON key is "items" while the field and its accessors are named courses.
     */
    @SerializedName("items")
    @Expose
    private ArrayList<SCFAttendanceInfo> courses;

    /**
     * 
     * @return
     *     The courses
     */
    public ArrayList<SCFAttendanceInfo> getCourses() {
        // Returns the stored list itself, so changes made by callers reach this object; null when
        // the JSON had no items.
        return courses;
    }

    /**
     * 
     * @param courses
     *     The items
     */
    public void setCourses(ArrayList<SCFAttendanceInfo> courses) {
        this.courses = courses;
    }

    /**
     * 
     * @return
     *     The total
     */
    public SCFAttendanceItem getTotal() {
        return total;
    }

    /**
     * 
     * @param total
     *     The total
     */
    public void setTotal(SCFAttendanceItem total) {
        this.total = total;
    }

}
