/*
 * Root Gson deserializer for SCFConfig. Settings and app version are mapped by plain Gson
 * reflection, while modules go through SCFConfigModuleDeserializer, which recurses into nested
 * modules. If that custom pass throws JsonSyntaxException, the modules are read again by plain
 * reflection and the error is logged.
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
import com.velsazo.framework.config.SCFConfig;
import com.velsazo.framework.config.SCFModule;
import com.velsazo.framework.config.SCFSettings;
import com.velsazo.framework.forcedupdate.SCFAppVersion;

import java.lang.reflect.Type;

public class SCFConfigDeserializer extends SCFDeserializer implements JsonDeserializer<SCFConfig> {
    @Override
    public SCFConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        Gson gson = new Gson();
        SCFConfig config = new SCFConfig();
        JsonObject object = json.getAsJsonObject();

        // object.get returns null for a missing key and Gson.fromJson returns null for a null
        // element, so an absent settings or app_version leaves that field null.
        SCFSettings settings = gson.fromJson(object.get("settings"), SCFSettings.class);
        SCFAppVersion appVersion = gson.fromJson(object.get("app_version"), SCFAppVersion.class);

        SCFModule[] modules = null;

        final Gson configModulesGson = new GsonBuilder().registerTypeAdapter(SCFModule.class, new SCFConfigModuleDeserializer()).create();

        try {
            Type type = new TypeToken<SCFModule[]>(){}.getType();
            modules = configModulesGson.fromJson(object.get("modules"), type);
        } catch (JsonSyntaxException jsonSyntaxException) {
            // A JsonSyntaxException from this second attempt is not caught and reaches the caller.
            modules = gson.fromJson(object.get("modules"), SCFModule[].class);
            Log.e("ConfigModuleDeserial", "Error reading config modules");
            jsonSyntaxException.printStackTrace();
        }


        config.setSettings(settings);
        config.setModules(modules);
        config.setAppVersion(appVersion);

        Log.e("SCFConfigDeserializer", "settings = " + settings + " appVersion = " + appVersion);

        return config;
    }
}
