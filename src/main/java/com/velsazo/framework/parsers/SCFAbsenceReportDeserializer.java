/*
 * Gson deserializer that turns an absence report into an SCFAbsenceReport; the report arrives
 * either as a JSON object or as an array whose first element is the report. An empty array, an
 * array that starts with JSON null, a primitive and JSON null all give a null report. Fields are
 * read through the inherited getValueFromJsonObjectCheckForNull helper, both dates are parsed with
 * one fixed Joda pattern, and all values are copied into a fresh report through setters.
 */
package com.velsazo.framework.parsers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.absence.SCFAbsenceReport;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SCFAbsenceReportDeserializer extends SCFDeserializer implements JsonDeserializer<SCFAbsenceReport> {
    @Override
    public SCFAbsenceReport deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object;

        // Only the first array element is used; any later elements are ignored.
        if (json.isJsonArray()) {
            if (json.getAsJsonArray().size() > 0 && !json.getAsJsonArray().get(0).isJsonNull()) {
                object = json.getAsJsonArray().get(0).getAsJsonObject();
            } else {
                return null;
            }
        } else if (json.isJsonObject()) {
            object = json.getAsJsonObject();
        } else {
            return null;
        }

        SCFAbsenceReport report = new SCFAbsenceReport();

        // type may be nested: {"type":{"type":"x"}} reads the inner string, otherwise the outer
        // field is read directly. A missing key makes typeElement null, and the isJsonObject call
        // then throws NullPointerException.
        JsonElement typeElement = object.get("type");
        String type;

        if (typeElement.isJsonObject()) {
            type = (String) getValueFromJsonObjectCheckForNull(typeElement.getAsJsonObject(), "type", String.class);
        } else {
            type = (String) getValueFromJsonObjectCheckForNull(object, "type", String.class);
        }


        String reportedBy = (String) getValueFromJsonObjectCheckForNull(object,"reported_by", String.class);
        String description = (String) getValueFromJsonObjectCheckForNull(object,"description", String.class);
        // Unboxing into boolean throws NullPointerException if the helper returns null, so present
        // and allowed must resolve to a value.
        boolean present = (Boolean) getValueFromJsonObjectCheckForNull(object,"present", Boolean.class);
        boolean allowed = (Boolean) getValueFromJsonObjectCheckForNull(object,"allowed", Boolean.class);

        String startDateString = (String) getValueFromJsonObjectCheckForNull(object,"start_date", String.class);
        String endDateString = (String) getValueFromJsonObjectCheckForNull(object,"end_date", String.class);

        // Both date strings must match yyyy-MM-dd HH:mm:ss in the default time zone; parseDateTime
        // throws IllegalArgumentException for text that does not match.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        DateTime startDate = formatter.parseDateTime(startDateString);
        DateTime endDate = formatter.parseDateTime(endDateString);

        report.setType(type);
        report.setReportedBy(reportedBy);
        report.setDescription(description);
        report.setPresent(present);
        report.setAllowed(allowed);
        report.setStartDate(startDate);
        report.setEndDate(endDate);

        return report;
    }
}
