/*
 * Records where a user stands within one survey: the survey id, the current question id and that
 * question's answer text. The constructor sets both ids, and every field can be changed later
 * through its setter.
 */
package com.velsazo.framework.survey;

/**
 * Class to save completion/progress state of survey.
 */
public class SCFSurveyProgress {
    private int currentQuestionId;
    /**
     * Stays null after construction until setCurrentQuestionValue is called.
     */
    private String currentQuestionValue;
    private int surveyId;

    public SCFSurveyProgress(int surveyId, int currentQuestionId) {
        this.currentQuestionId = currentQuestionId;
        this.surveyId = surveyId;
    }

    public int getCurrentQuestionId() {
        return currentQuestionId;
    }

    public void setCurrentQuestionId(int currentQuestionId) {
        this.currentQuestionId = currentQuestionId;
    }

    public String getCurrentQuestionValue() {
        return currentQuestionValue;
    }

    public void setCurrentQuestionValue(String currentQuestionValue) {
        this.currentQuestionValue = currentQuestionValue;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }
}
