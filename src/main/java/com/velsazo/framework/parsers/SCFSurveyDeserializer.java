/*
 * Builds an SCFSurvey from a JSON object by reading its id, type, dates, text fields and required
 * flag through the inherited null-checking lookup, then copying each value into the survey. When
 * the instance was created as local, it also reads a state field and either restores that state or
 * opens the survey. The local flag is fixed at construction, so the local and non-local cases need
 * separate instances.
 */
package com.velsazo.framework.parsers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velsazo.framework.survey.SCFSurvey;

import java.lang.reflect.Type;

public class SCFSurveyDeserializer extends SCFDeserializer implements JsonDeserializer<SCFSurvey> {
    /**
     * Decides whether the state field is read; it is set once in the constructor and never
     * changed.
     */
    private boolean local;

    public SCFSurveyDeserializer(boolean isLocal) {
        local = isLocal;
    }

    @Override
    public SCFSurvey deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        SCFSurvey survey = new SCFSurvey();
        JsonObject jsonObject = json.getAsJsonObject();

        // The cast of the lookup's Object result unboxes to int, so the lookup must yield an
        // Integer here; the Boolean cast of required below needs a Boolean in the same way.
        int id = (int)this.getValueFromJsonObjectCheckForNull(jsonObject, "id", Integer.class);
        int surveyTypeId = (int)this.getValueFromJsonObjectCheckForNull(jsonObject, "survey_type_id", Integer.class);
        String startDate = (String)this.getValueFromJsonObjectCheckForNull(jsonObject, "start_date", String.class);
        String endDate = (String)this.getValueFromJsonObjectCheckForNull(jsonObject, "end_date", String.class);
        String welcomeTitle = (String)this.getValueFromJsonObjectCheckForNull(jsonObject, "welcome_title", String.class);
        String welcomeDescription = (String)this.getValueFromJsonObjectCheckForNull(jsonObject, "welcome_description", String.class);
        String popupTitle = (String)this.getValueFromJsonObjectCheckForNull(jsonObject, "popup_title", String.class);
        String popupDescription = (String)this.getValueFromJsonObjectCheckForNull(jsonObject, "popup_description", String.class);
        String popupThanks = (String)this.getValueFromJsonObjectCheckForNull(jsonObject, "popup_thanks", String.class);
        String thanksTitle = (String)this.getValueFromJsonObjectCheckForNull(jsonObject, "thanks_title", String.class);
        String thanksDescription = (String)this.getValueFromJsonObjectCheckForNull(jsonObject, "thanks_description", String.class);
        boolean required = (boolean)this.getValueFromJsonObjectCheckForNull(jsonObject, "required", Boolean.class);
        survey.setId(id);
        survey.setSurveyTypeId(surveyTypeId);
        survey.setStartDate(startDate);
        survey.setEndDate(endDate);
        survey.setWelcomeTitle(welcomeTitle);
        survey.setWelcomeDescription(welcomeDescription);
        survey.setPopupTitle(popupTitle);
        survey.setPopupDescription(popupDescription);
        survey.setPopupThanks(popupThanks);
        survey.setThanksTitle(thanksTitle);
        survey.setThanksDescription(thanksDescription);
        survey.setRequired(required);
        // State is read only in local mode; otherwise the survey's state is left untouched by this
        // method.
        if (local){
            String state = (String)this.getValueFromJsonObjectCheckForNull(jsonObject, "state", String.class);
            // state must not be null here, or equals throws; an empty string calls open(), and any
            // other value must exactly match a State constant name, since Enum.valueOf throws
            // IllegalArgumentException otherwise.
            if(!state.equals(""))
                survey.setState(SCFSurvey.State.valueOf(state));
            else
                survey.open();
        }
        return survey;
    }
}
