/*
 * Converts a login response object into an SCFLogin. It reads the user id and token through the
 * null-checking helper inherited from SCFDeserializer, falls back to a second key for the token,
 * and attaches a visibility list only when one is present.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.velsazo.framework.authentication.SCFLogin;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Deserializer for logins to parse JSON to Java object
 */
public class SCFLoginDeserializer extends SCFDeserializer implements JsonDeserializer<SCFLogin> {

    @Override
    public SCFLogin deserialize(JsonElement element, Type type,
                                JsonDeserializationContext context) throws JsonParseException {
        SCFLogin login = new SCFLogin();

        // getAsJsonObject throws IllegalStateException when the element is an array or a
        // primitive, so only JSON objects are accepted.
        JsonObject jsonObject = element.getAsJsonObject();

        // The helper returns Object, so each value is cast to the requested class; here the
        // Integer is also unboxed to int.
        int id = (Integer) this.getValueFromJsonObjectCheckForNull(jsonObject, "user_id", Integer.class);
        String token = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "access_token", String.class);

        // Fall back to the "token" key when "access_token" is empty
        if (token.isEmpty()){
            token = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "token", String.class);
        }


        // When "visibility" is absent, setCurrentVisibility is never called and the login keeps
        // whatever default SCFLogin has. When it is present, the value is read as
        // ArrayList<String> with a separate plain Gson, because no custom adapter is needed for
        // strings.
        if (jsonObject.has("visibility")) {
            // Get the visibility
            Type visibilityType = new TypeToken<ArrayList<String>>() {
            }.getType();

            Gson gson = new Gson();
            ArrayList<String> visibility = gson.fromJson(jsonObject.get("visibility"), visibilityType);
            login.setCurrentVisibility(visibility);
        }

        login.setId(id);
        login.setAccessToken(token);

        return login;
    }
}
