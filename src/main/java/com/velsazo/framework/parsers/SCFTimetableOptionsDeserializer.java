/*
 * Turns a JSON object into an SCFTimetableOption that holds only its name and id; any other
 * members of the object are ignored.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.timetable.SCFTimetableOption;

import java.lang.reflect.Type;

public class SCFTimetableOptionsDeserializer extends SCFDeserializer implements JsonDeserializer<SCFTimetableOption> {
    @Override
    public SCFTimetableOption deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject obj = json.getAsJsonObject();
        // A fresh Gson reads each field on every call; a missing key makes fromJson return null
        // for that field rather than fail.
        Gson gson = new Gson();
        SCFTimetableOption option = new SCFTimetableOption();
        String name = gson.fromJson(obj.get("name"), String.class);
        String id = gson.fromJson(obj.get("id"), String.class);
        option.setName(name);
        option.setId(id);
        return option;

    }
}
