/*
 * Maps a course-result JSON object onto SCFResult. Most string and number fields come through the
 * inherited SCFDeserializer helper. sufficient is read with a plain Gson and defaults to false.
 * lecturers is normalised into a String array whatever shape it arrives in. The mark has its
 * commas changed to dots before it is stored, and the lecturer array is stored as the result's
 * invitees.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.results.SCFResult;

import java.lang.reflect.Type;

public class SCFResultDeserializer extends SCFDeserializer implements JsonDeserializer<SCFResult>
{
	@Override
	public SCFResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		JsonObject jsonObject = json.getAsJsonObject();
		Gson gson = new Gson();
		SCFResult result = new SCFResult();
		
		String code = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "code", String.class);
		String longName = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "long_name", String.class);
		String shortName = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "short_name", String.class);
		String mark = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "mark", String.class);
		String type = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "type", String.class);
		// Defaults to false when the key is absent or holds JSON null.
		boolean sufficient = jsonObject.has("sufficient") && !jsonObject.get("sufficient").isJsonNull() ? gson.fromJson(jsonObject.get("sufficient"), Boolean.class) : false;
		Double europeanCredits = (Double) this.getValueFromJsonObjectCheckForNull(jsonObject, "european_credits", Double.class);
		String status = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "status", String.class);
		Double weight = (Double) this.getValueFromJsonObjectCheckForNull(jsonObject, "weight", Double.class);
		String testDate = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "test_date", String.class);
		String mutationDate = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "mutation_date", String.class);
		String test = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "test", String.class);
		String college_year = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "college_year", String.class);
		String starting_period = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "starting_period", String.class);
		String attempt = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "attempt", String.class);
		String[] lecturers = null;
		
		// Three shapes are handled: a JSON array is copied element by element; a missing key or
		// JSON null gives a one-element array; any other value, such as a single string, is
		// wrapped in a one-element array.
		if (jsonObject.has("lecturers") && jsonObject.get("lecturers").isJsonArray())
		{
			JsonArray lecturerArray = jsonObject.get("lecturers").getAsJsonArray();
			lecturers = new String[lecturerArray.size()];
			
			for (int k = 0; k < lecturers.length; k++)
			{
				JsonElement element = lecturerArray.get(k);
				
				// JSON null entries are skipped and stay null in the String array, so ["A", null]
				// becomes {"A", null}; every other element is converted with getAsString.
				if (!element.isJsonNull())
				{
					lecturers[k] = element.getAsString();
				}
			}
		}
		else
		{
			if (!jsonObject.has("lecturers") || jsonObject.get("lecturers").isJsonNull())
			{
				// A missing key or JSON null becomes one empty string rather than an empty array.
				lecturers = new String[] { "" };
			}
			else
			{
				// Reaching this branch means the value is present, not null and not an array, so
				// getAsString turns a primitive such as the number 5 into "5".
				lecturers = new String[] { jsonObject.get("lecturers").getAsString() };
			}
		}
		
		result.setCourseCode(code);
		result.setLongName(longName);
		result.setShortName(shortName);
		// Decimal commas are rewritten to dots, so a mark of "7,5" is stored as "7.5"; every comma
		// is replaced, not only the first.
		result.setMark(mark.replace(",", "."));
		result.setType(type);
		result.setIsSufficient(sufficient);
		result.setPoints(europeanCredits);
		result.setStatus(status);
		result.setWeight(weight);
		result.setTestDate(testDate);
		result.setMutationDate(mutationDate);
		result.setTest(test);
		result.setYear(college_year);
		result.setPeriod(starting_period);
		result.setAttempts(attempt);
		result.setInvitees(lecturers);
		
		return result;
	}
}
