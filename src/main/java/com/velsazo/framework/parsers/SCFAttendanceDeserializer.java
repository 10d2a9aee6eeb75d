/*
 * Gson deserializer that builds SCFAttendance from an object holding absolute and relative
 * attendance stats and an items array of per-course info. The two stats objects are wrapped in one
 * SCFAttendanceItem set as the total, and the courses are mapped by plain Gson reflection into a
 * list.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.velsazo.framework.attendance.SCFAttendance;
import com.velsazo.framework.attendance.SCFAttendanceInfo;
import com.velsazo.framework.attendance.SCFAttendanceItem;
import com.velsazo.framework.attendance.SCFAttendanceStats;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SCFAttendanceDeserializer extends SCFDeserializer implements JsonDeserializer<SCFAttendance> {
    @Override
    public SCFAttendance deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        SCFAttendance attendance = new SCFAttendance();

        JsonObject totalStats = object.getAsJsonObject("total");
        JsonArray coursesArray = object.getAsJsonArray("items");

        //parse total stats
        SCFAttendanceItem item = new SCFAttendanceItem();
        // A missing key makes getAsJsonObject return null, and Gson.fromJson of a null element
        // returns null, so the matching stats stay null.
        item.setAbsoluteStats(new Gson().fromJson(object.getAsJsonObject("attendance_absolute"), SCFAttendanceStats.class));
        item.setRelativeStats(new Gson().fromJson(object.getAsJsonObject("attendance_relative"), SCFAttendanceStats.class));
        attendance.setTotal(item);

        //parse list of courses
        Type courseType = new TypeToken<ArrayList<SCFAttendanceInfo>>(){}.getType();
        // Plain Gson is used, so adapters registered on the caller's Gson do not apply to the
        // course entries; a missing items key gives null courses.
        ArrayList<SCFAttendanceInfo> courses = new Gson().fromJson(coursesArray, courseType);
        attendance.setCourses(courses);

        return attendance;
    }
}
