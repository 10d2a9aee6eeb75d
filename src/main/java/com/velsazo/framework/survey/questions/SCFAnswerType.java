package com.velsazo.framework.survey.questions;

/**
 * How a question is answered. Filled by plain Gson, so the field names are the JSON keys; visual
 * is one of the visual types in SCFQuestionFactory.
 */
public class SCFAnswerType {

    private String visual;

    public String getVisual() {
        return visual;
    }
}
