/*
 * Callbacks reporting survey answer changes with progress, requests to advance, and whether an
 * answer is correctly filled in.
 */
package com.velsazo.mijnstucommapp.listeners;

import com.velsazo.framework.survey.SCFSurveyProgress;

public interface SurveyAnswerChangedListener {

    void answerChanged(SCFSurveyProgress progress);

    void goToNextQuestion();

    void answerNotCorrectlyFilledIn();

    void answerCorrectlyFilledIn();

}
