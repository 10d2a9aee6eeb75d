/*
 * Maps a study-progress JSON object onto SCFStudyProgress. Every field is read as a string through
 * the inherited SCFDeserializer helper, and then the point totals and the average result are
 * rounded with SCFUtils before storing. The point fields must parse as floats, while a non-numeric
 * average is kept as its original text.
 */
package com.velsazo.framework.parsers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.studyprogress.SCFStudyProgress;
import com.velsazo.framework.utils.SCFUtils;

import java.lang.reflect.Type;

public class SCFStudyProgressDeserializer extends SCFDeserializer implements JsonDeserializer<SCFStudyProgress>
{
	
	@Override
	public SCFStudyProgress deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
	{
		SCFStudyProgress studyProgress = new SCFStudyProgress();
		JsonObject jsonObject = json.getAsJsonObject();
		
		String examenProgram = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "exam_program", String.class);
		String status = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "status", String.class);
		String name = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "name", String.class);
		String description = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "description", String.class);
		String study = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "study", String.class);
		String longName = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "long_name", String.class);
		String minPoints = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "minimum_points", String.class);
		String points = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "points", String.class);
		String pointsOther = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "points_other", String.class);
		String averageResult = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "average_result", String.class);
		String completedPrograms = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "completed_program", String.class);
		String specialization = (String) this.getValueFromJsonObjectCheckForNull(jsonObject, "specialization", String.class);
		
		studyProgress.setExamenProgram(examenProgram);
		studyProgress.setStatus(status);
		studyProgress.setName(name);
		studyProgress.setDescription(description);
		studyProgress.setStudyProgram(study);
		studyProgress.setLongName(longName);
		// Float.valueOf requires numeric text such as "60.0" in minimum_points and points; a null
		// string throws NullPointerException and other text throws NumberFormatException, and
		// neither is caught here.
		studyProgress.setMinimumPoints(SCFUtils.roundToNoDecimal(Float.valueOf(minPoints)));
		studyProgress.setPoints(SCFUtils.roundToNoDecimal(Float.valueOf(points)));
		// points_other is stored exactly as read, without parsing or rounding.
		studyProgress.setPointsOther(pointsOther);
		
		// A numeric average is rounded to one decimal through SCFUtils; text that Float.parseFloat
		// rejects, such as "n/a", falls back to the raw string, but a null average throws
		// NullPointerException, which this handler does not catch.
		try
		{
			studyProgress.setAverageResult(SCFUtils.roundToSingleDecimal(Float.parseFloat(averageResult)));
		}
		catch (NumberFormatException ne)
		{
			studyProgress.setAverageResult(averageResult);
		}
		
		studyProgress.setCompletedProgram(completedPrograms);
		studyProgress.setSpecialization(specialization);
		
		return studyProgress;
	}
}
