/*
 * Builds an SCFStudyProgram from a JSON object holding a name and an optional courses array. The
 * name is read through the inherited SCFDeserializer helper, and the courses are mapped with a
 * plain Gson.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.velsazo.framework.studyprogress.SCFCourse;
import com.velsazo.framework.studyprogress.SCFStudyProgram;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SCFStudyProgramDeserializer extends SCFDeserializer implements JsonDeserializer<SCFStudyProgram>
{
	
	@Override
	public SCFStudyProgram deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		
		SCFStudyProgram studyProgram = new SCFStudyProgram();
		JsonObject jsonObject = json.getAsJsonObject();
		Gson gson = new Gson();
		
		String name = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "name", String.class);
		
		// setCourses is skipped when courses is absent, so the program keeps its initial courses
		// value; a present array is mapped through a TypeToken so that each element becomes an
		// SCFCourse.
		if (jsonObject.has("courses"))
		{
			Type type = new TypeToken<ArrayList<SCFCourse>>()
			{
			}.getType();
			ArrayList<SCFCourse> courses = gson.fromJson(jsonObject.get("courses"), type);
			studyProgram.setCourses(courses);
		}
		
		studyProgram.setName(name);
		
		return studyProgram;
	}
	
}
