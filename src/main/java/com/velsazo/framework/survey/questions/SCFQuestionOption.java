package com.velsazo.framework.survey.questions;

/**
 * The options of a question: the choices, or the end and step of a slider. Filled by plain Gson,
 * so the field names are the JSON keys.
 */
public class SCFQuestionOption {

    private String[] possible_answers;
    private String to;
    private String step_size;

    public String[] getPossibleAnswers() {
        return possible_answers;
    }

    public String getTo() {
        return to;
    }

    public String getStepSize() {
        return step_size;
    }
}
