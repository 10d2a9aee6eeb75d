/*
 * Builds SCFDynamicContent from a JSON object. The title is read through the inherited null-safe
 * helper, so a missing title becomes an empty string. The items array is bound by a separate
 * default Gson into SCFDynamicContentItem objects and then copied into a list.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.content.SCFDynamicContent;
import com.velsazo.framework.content.SCFDynamicContentItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class SCFDynamicContentDeserializer extends SCFDeserializer implements JsonDeserializer<SCFDynamicContent>{
    @Override
    public SCFDynamicContent deserialize(JsonElement root, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException{
        // A freshly created Gson has no custom adapters registered, so items are bound by plain
        // reflection rather than through the deserialization context.
        Gson gson = new Gson();
        SCFDynamicContent content = new SCFDynamicContent();
        JsonObject jsonObject = root.getAsJsonObject();
        String title = (String)getValueFromJsonObjectCheckForNull(jsonObject, "title",String.class);
        SCFDynamicContentItem[] contentObjs =gson.fromJson(jsonObject.get("items"),SCFDynamicContentItem[].class);
        // Gson yields null for a missing or null items element, and that case becomes an empty
        // list so setItems never receives null; the Arrays.asList view is copied into an ArrayList
        // so the list can grow or shrink.
        ArrayList<SCFDynamicContentItem> contentList = contentObjs == null ? new ArrayList<SCFDynamicContentItem>() : new ArrayList<SCFDynamicContentItem>(Arrays.asList(contentObjs));


        content.setTitle(title);
        content.setItems(contentList);

        return content;

    }
}
