/*
 * Gson model for one attendance entry, holding absolute and relative SCFAttendanceStats plus a
 * name.
 */
package com.velsazo.framework.attendance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SCFAttendanceItem implements Serializable {

    /**
     * Read from "attendance_absolute"; the field below comes from "attendance_relative".
     */
    @SerializedName("attendance_absolute")
    @Expose
    private SCFAttendanceStats absoluteStats;
    @SerializedName("attendance_relative")
    @Expose
    private SCFAttendanceStats relativeStats;
    @SerializedName("name")
    private String name;

    /**
     * 
     * @return
     *     The attendanceAbsolute
     */
    public SCFAttendanceStats getAbsoluteStats() {
        return absoluteStats;
    }

    /**
     * 
     * @param absoluteStats
     *     The attendance_absolute
     */
    public void setAbsoluteStats(SCFAttendanceStats absoluteStats) {
        this.absoluteStats = absoluteStats;
    }

    /**
     * 
     * @return
     *     The attendanceRelative
     */
    public SCFAttendanceStats getRelativeStats() {
        return relativeStats;
    }

    /**
     * 
     * @param relativeStats
     *     The attendance_relative
     */
    public void setRelativeStats(SCFAttendanceStats relativeStats) {
        this.relativeStats = relativeStats;
    }

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    /**
     * 
     * @param name
     *     The name
     */
    public void setName(String name) {
        this.name = name;
    }

}
