/*
 * Gson deserializer for one element of an attribute array: the value string is read through the
 * inherited helper, and an optional visibility array becomes a string list. The element must be a
 * JSON object, because getAsJsonObject throws IllegalStateException for anything else.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.velsazo.framework.config.SCFValueVisibilityPair;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SCFConfigValueVisibilityPairDeserializer extends SCFDeserializer implements JsonDeserializer<SCFValueVisibilityPair> {
    @Override
    public SCFValueVisibilityPair deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        SCFValueVisibilityPair pair = new SCFValueVisibilityPair();
        JsonObject object = json.getAsJsonObject();

        String value = (String) getValueFromJsonObjectCheckForNull(object, "value", String.class);

        pair.setValue(value);

        // Without a visibility key the pair's visibility is left unset; for example {"value":"x"}
        // gives value x only.
        if (object.has("visibility")) {
            final Type type = new TypeToken<ArrayList<String>>() {
            }.getType();

            ArrayList<String> visibilityList = new Gson().fromJson(object.get("visibility"), type);
            pair.setVisibility(visibilityList);
        }

        return pair;
    }
}
