/*
 * Gson deserializer for one config module and, recursively, its submodules. Name, class, both
 * colours and icon are read as plain strings. Attributes form a map keyed by attribute name, and
 * each value goes through SCFConfigAttributeDeserializer. Visibility is a string list, and
 * ordering defaults to 0. Submodules are read by a new Gson instance with this same deserializer
 * registered, so nesting recurses to any depth, with plain reflection as the fallback on
 * JsonSyntaxException.
 */
package com.velsazo.framework.parsers;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velsazo.framework.config.SCFAttribute;
import com.velsazo.framework.config.SCFModule;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SCFConfigModuleDeserializer extends SCFDeserializer implements JsonDeserializer<SCFModule> {
    @Override
    public SCFModule deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        final Gson gson = new GsonBuilder().registerTypeAdapter(SCFAttribute.class, new SCFConfigAttributeDeserializer()).create();
        String name;
        String className;
        SCFModule scfModule = new SCFModule();

        HashMap<String, SCFAttribute> attributes = null;
        ArrayList<String> visibility = null;

        String colorBackground;
        String colorIcon;
        String icon;
        int ordering = 0;

        SCFModule[] submodules;

        JsonObject object = json.getAsJsonObject();

        name = gson.fromJson(object.get("name"), String.class);
        className = gson.fromJson(object.get("class"), String.class);


        // Attributes and visibility are set on the module only when their keys are present;
        // otherwise the module keeps its own defaults.
        if (object.has("attributes")) {
            //get all the attributes objects
            final Type type = new TypeToken<HashMap<String, SCFAttribute>>(){}.getType();
            attributes = gson.fromJson(object.get("attributes"), type);

            if (attributes == null) {
                attributes = gson.fromJson(object.get("attributes"), new TypeToken<String[]>(){}.getType());
            }
            scfModule.setAttributes(attributes);
        }

        if (object.has("visibility")) {
            final Type type = new TypeToken<ArrayList<String>>(){}.getType();
            visibility = gson.fromJson(object.get("visibility"), type);
            scfModule.setVisibility(visibility);
        }

        colorBackground = gson.fromJson(object.get("color_background"), String.class);
        colorIcon = gson.fromJson(object.get("color_icon"), String.class);
        icon = gson.fromJson(object.get("icon"), String.class);

        // The ordering key must be present, because object.get returns null for a missing key and
        // isJsonNull on null throws. An explicit JSON null keeps 0, while "ordering":3 gives 3.
        if (!object.get("ordering").isJsonNull()) {
            ordering = object.get("ordering").getAsInt();
        }

        // A new Gson and deserializer is made at each nesting level; a missing modules key gives
        // null submodules, which ends the recursion.
        Gson configModulesGson = new GsonBuilder().registerTypeAdapter(SCFModule.class, new SCFConfigModuleDeserializer()).create();

        try {
            Type configModulesType = new TypeToken<SCFModule[]>(){}.getType();
            submodules = configModulesGson.fromJson(object.get("modules"), configModulesType);
        } catch (JsonSyntaxException jsonSyntaxException) {
            // An exception thrown by this fallback is not caught and propagates to the caller.
            submodules = gson.fromJson(object.get("modules"), SCFModule[].class);
            Log.e("ConfigModuleDeserial", "Error reading config modules");
            jsonSyntaxException.printStackTrace();
        }


        scfModule.setName(name);
        scfModule.setClassName(className);
        scfModule.setColorBackground(colorBackground);
        scfModule.setColorIcon(colorIcon);
        scfModule.setIcon(icon);
        scfModule.setOrdering(ordering);
        scfModule.setModule(submodules);

        return scfModule;
    }

}
