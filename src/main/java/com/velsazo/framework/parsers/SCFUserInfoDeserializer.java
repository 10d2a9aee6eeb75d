/*
 * Builds an SCFUserInfo from a JSON object by reading username and student_number through the
 * inherited null-checking lookup and, when present, a visibility array of strings.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.velsazo.framework.authentication.SCFUserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SCFUserInfoDeserializer extends SCFDeserializer implements JsonDeserializer<SCFUserInfo> {
    @Override
    public SCFUserInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();
        SCFUserInfo userInfo = new SCFUserInfo();

        String username = (String)this.getValueFromJsonObjectCheckForNull(obj, "username", String.class);
        String student_number = (String)this.getValueFromJsonObjectCheckForNull(obj, "student_number", String.class);

        // Visibility is set only when the key exists, so an absent key leaves the user info's
        // current visibility untouched.
        if (obj.has("visibility")) {
            Type listType = new TypeToken<ArrayList<String>>(){}.getType();
            // Each array element is bound to a String by a plain Gson instance, giving an
            // ArrayList in the same order as the JSON array.
            ArrayList<String> visibility = new Gson().fromJson(obj.get("visibility"), listType);
            userInfo.setCurrentVisibility(visibility);
        }

        userInfo.setUsername(username);
        userInfo.setStudentNumber(student_number);
        return userInfo;
    }
}
