/*
 * Builds an SCFSubscription from a JSON object by reading name, enabled, removable and id, then
 * the optional child_subscriptions and enabled_timetable_options arrays, and passing all six
 * values to the setters. A new plain Gson instance binds every field, so nested objects are mapped
 * by reflection rather than by this deserializer.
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
import com.velsazo.framework.timetable.SCFSubscription;
import com.velsazo.framework.timetable.SCFTimetableOption;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SCFSubscriptionDeserializer implements JsonDeserializer<SCFSubscription> {
    @Override
    public SCFSubscription deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        SCFSubscription subscription = new SCFSubscription();
        JsonObject jsonObject = json.getAsJsonObject();
        Gson gson = new Gson();

        String name = gson.fromJson(jsonObject.get("name"), String.class);
        // enabled and removable must be present and non-null, because the boxed Boolean result is
        // unboxed into a primitive boolean.
        boolean enabled = gson.fromJson(jsonObject.get("enabled"), Boolean.class);
        boolean removable = gson.fromJson(jsonObject.get("removable"), Boolean.class);
        String id = gson.fromJson(jsonObject.get("id"), String.class);
        JsonArray subscriptionArray = jsonObject.getAsJsonArray("child_subscriptions");
        // Stays null when the key is missing or the array is empty, so callers get null rather
        // than an empty array for children.
        SCFSubscription[] childs = null;
        if (subscriptionArray != null) {
            if (subscriptionArray.size() > 0) {
                // Children go through the plain Gson instance, so they do not get the empty-list
                // default that options get below.
                childs = gson.fromJson(subscriptionArray, SCFSubscription[].class);
            }
        }
        ArrayList<SCFTimetableOption> options = null;
        subscriptionArray = jsonObject.getAsJsonArray("enabled_timetable_options");
        if (subscriptionArray != null) {
            if (subscriptionArray.size() > 0) {
                Type listType = new TypeToken<List<SCFTimetableOption>>(){}.getType();
                options = gson.fromJson(subscriptionArray, listType);
            }
        }
        // A missing options key and an empty options array both end up as an empty list, unlike
        // children, which stay null.
        if (options == null)
            options = new ArrayList<>();
        subscription.setId(id);
        subscription.setName(name);
        subscription.setChildSubscriptions(childs);
        subscription.setEnabledTimetableOptions(options);
        subscription.setEnabled(enabled);
        subscription.setRemovable(removable);
        return subscription;
    }
}
