/*
 * Turns a JSON object with id and name into an SCFExternalDevice, reading both through the
 * inherited null-safe helper so a missing id becomes 0 and a missing name becomes "".
 */
package com.velsazo.framework.parsers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.external.SCFExternalDevice;

import java.lang.reflect.Type;

public class SCFExternalDeviceDeserializer extends SCFDeserializer implements JsonDeserializer<SCFExternalDevice> {

    @Override
    public SCFExternalDevice deserialize(JsonElement root, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        JsonObject jsonObject = root.getAsJsonObject();
        // The helper returns an Integer for Integer.class, and the cast unboxes it, so a missing
        // id becomes 0 rather than null.
        int externalDeviceId = (int)(getValueFromJsonObjectCheckForNull(jsonObject, "id",Integer.class));
        String driverName = (String)(getValueFromJsonObjectCheckForNull(jsonObject, "name",String.class));
        SCFExternalDevice extDev = new SCFExternalDevice();
        extDev.setId(externalDeviceId);
        extDev.setName(driverName);
        return extDev;

    }
}
