/*
 * Builds an SCFWizardItem from a JSON object that holds a title, an options array and an optional
 * results array. Every key of every options object becomes one key-value pair in a single flat
 * list, and results are bound to SCFSearchResult objects by reflection through a plain Gson
 * instance.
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
import com.velsazo.framework.timetable.SCFKeyValue;
import com.velsazo.framework.timetable.SCFSearchResult;
import com.velsazo.framework.timetable.SCFWizardItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SCFTimetableWizardItemDeserializer extends SCFDeserializer implements JsonDeserializer<SCFWizardItem> {

    @Override
    public SCFWizardItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject obj = json.getAsJsonObject();
        Gson gson = new Gson();
        SCFWizardItem wizard = new SCFWizardItem();
        String title = gson.fromJson(obj.get("title"), String.class);
        wizard.setTitle(title);

        ArrayList<SCFKeyValue> keyValues = new ArrayList<>();

        // The options key must exist, because get returns null for a missing key and isJsonNull
        // would then throw; a JSON null value skips setOptions entirely.
        if (!obj.get("options").isJsonNull()) {
            JsonArray array = obj.getAsJsonArray("options");
            for (int i = 0; i < array.size(); i++) {
                JsonObject o = array.get(i).getAsJsonObject();
                // Pairs keep array and entry order, so [{"a":"1","b":"2"},{"c":"3"}] gives a=1,
                // b=2, c=3; each value must be a primitive for getAsString to return it.
                for (Map.Entry<String, JsonElement> entry : o.entrySet()) {

                    SCFKeyValue keyvalue = new SCFKeyValue();
                    keyvalue.setKey(entry.getKey());
                    keyvalue.setValue(entry.getValue().getAsString());
                    keyValues.add(keyvalue);
                }
            }
            wizard.setOptions(keyValues);
        }


        // Unlike options, results may be missing or JSON null, and in both cases the results are
        // left unset.
        if (obj.get("results") != null && !obj.get("results").isJsonNull()) {
            JsonArray array = obj.getAsJsonArray("results");
            Type listType = new TypeToken<List<SCFSearchResult>>() {
            }.getType();
            ArrayList<SCFSearchResult> result = gson.fromJson(array, listType);
            wizard.setResults(result);
        }
        return wizard;

    }
}
