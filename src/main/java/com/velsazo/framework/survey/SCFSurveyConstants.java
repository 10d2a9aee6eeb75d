/*
 * Integer codes that a survey's type id is compared against.
 */
package com.velsazo.framework.survey;

public class SCFSurveyConstants {

    public static final int SURVEY_FEEDBACK = 1;
    public static final int SURVEY_SURVEY = 2;

}
