/*
 * Builds an SCFMessage from one JSON object: the title and description are copied as they are, and
 * the message type is taken from the "display_id" key, all through the inherited null-checking
 * helper.
 */
package com.velsazo.framework.parsers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.messaging.SCFMessage;

import java.lang.reflect.Type;

public class SCFMessageDeserializer extends SCFDeserializer implements
        JsonDeserializer<SCFMessage> {

    @Override
    public SCFMessage deserialize(JsonElement element, Type type,
                                  JsonDeserializationContext context) throws JsonParseException {
        SCFMessage message = new SCFMessage();

        // getAsJsonObject throws IllegalStateException for arrays or primitives, so this
        // deserializer handles objects only.
        JsonObject jsonObject = element.getAsJsonObject();

        // The numeric value under "display_id", not a "type" key, is what becomes the message type
        // through setType.
        int type_nr = (Integer) this.getValueFromJsonObjectCheckForNull(jsonObject, "display_id", Integer.class);
        String title = (String) this
                .getValueFromJsonObjectCheckForNull(jsonObject, "title", String.class);
        String description = (String) this
                .getValueFromJsonObjectCheckForNull(jsonObject, "description", String.class);

        message.setType(type_nr);
        message.setTitle(title);
        message.setDescription(description);

        return message;
    }
}
