/*
 * Reads a search hit's name and id into an SCFSearchResult with a plain Gson instance rather than
 * the SCFDeserializer helper.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.timetable.SCFSearchResult;

import java.lang.reflect.Type;

public class SCFSearchResultDeserializer implements JsonDeserializer<SCFSearchResult>
{
	@Override
	public SCFSearchResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		SCFSearchResult searchResult = new SCFSearchResult();
		JsonObject jsonObject = json.getAsJsonObject();
		Gson gson = new Gson();
		
		// Gson returns null for a missing key, and the String conversion means a numeric id such
		// as 42 is stored as "42".
		String name = gson.fromJson(jsonObject.get("name"), String.class);
		String id = gson.fromJson(jsonObject.get("id"), String.class);
		
		searchResult.setName(name);
		searchResult.setId(id);
		
		return searchResult;
	}
}
