/*
 * Builds an SCFQuestionEntity from a question's JSON object. The id and question text go through
 * the inherited SCFDeserializer helper. The nested answer_type and options values are handed whole
 * to a separate plain Gson instance, which maps them onto SCFAnswerType and SCFQuestionOption.
 */
package com.velsazo.framework.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.survey.questions.SCFAnswerType;
import com.velsazo.framework.survey.questions.SCFQuestionEntity;
import com.velsazo.framework.survey.questions.SCFQuestionOption;

import java.lang.reflect.Type;

public class SCFQuestionDeserializer extends SCFDeserializer implements JsonDeserializer<SCFQuestionEntity> {

	@Override
	public SCFQuestionEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {

		SCFQuestionEntity question = new SCFQuestionEntity();
		JsonObject jsonObject = json.getAsJsonObject();
		// A new Gson with no registered adapters is used, so the nested values are mapped by
		// Gson's default reflection and not by any custom deserializer registered elsewhere.
		Gson gson = new Gson();
		
		Integer id = (Integer) getValueFromJsonObjectCheckForNull(jsonObject, "id", Integer.class);
		String questionText = (String) getValueFromJsonObjectCheckForNull(jsonObject, "question", String.class);
		// has only tests whether the key exists, so an absent answer_type or options key yields
		// null, while a present key, even one holding JSON null, is passed on to Gson.
		SCFAnswerType answerType = (SCFAnswerType) (jsonObject.has("answer_type") ? gson.fromJson(jsonObject.get("answer_type"), SCFAnswerType.class) : null);
		SCFQuestionOption questionOptions = (SCFQuestionOption) (jsonObject.has("options") ? gson.fromJson(jsonObject.get("options"), SCFQuestionOption.class) : null);

		question.setQuestionId(id);
		question.setQuestionText(questionText);
		question.setAnswerType(answerType);
		question.setQuestionOptions(questionOptions);

		return question;
	}
}
