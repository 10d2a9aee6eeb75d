/*
 * Gson deserializer for a config attribute that is either a JSON array of value/visibility objects
 * or a single primitive value. An array goes through a Gson instance with
 * SCFConfigValueVisibilityPairDeserializer registered, so each element gets its value and an
 * optional visibility list. A primitive becomes one pair that has only a value.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.velsazo.framework.config.SCFAttribute;
import com.velsazo.framework.config.SCFValueVisibilityPair;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SCFConfigAttributeDeserializer extends SCFDeserializer implements JsonDeserializer<SCFAttribute> {
    @Override
    public SCFAttribute deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final SCFAttribute attribute;

        attribute = new SCFAttribute();

        if (json.isJsonArray()) {
            JsonArray object = json.getAsJsonArray();

            ArrayList<SCFValueVisibilityPair> valueVisibilityPairs;
            Gson gson = new GsonBuilder().registerTypeAdapter(
                    SCFValueVisibilityPair.class, new SCFConfigValueVisibilityPairDeserializer()).create();

            Type type = new TypeToken<ArrayList<SCFValueVisibilityPair>>(){}.getType();
            valueVisibilityPairs = gson.fromJson(object, type);

            attribute.setValueVisibilityPairs(valueVisibilityPairs);
        } else {
            SCFValueVisibilityPair valueVisibilityPair = new SCFValueVisibilityPair();
            // getAsString throws for a JSON object, so a non-array attribute must be a primitive;
            // for example "blue" becomes a single pair with value blue and no visibility.
            valueVisibilityPair.setValue(json.getAsString());

            attribute.addValueVisibilityPair(valueVisibilityPair);
        }

        return attribute;
    }
}
