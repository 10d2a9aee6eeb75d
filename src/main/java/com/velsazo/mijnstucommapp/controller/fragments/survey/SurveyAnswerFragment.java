/*
 * Base for the answer fragments of one survey question: it keeps the ids, the options, the answer
 * object and the stored progress, and it tells a listener whether the question is filled in.
 * Callers must set the survey id, question id and listener (and the options for subclasses that
 * read them) before onCreate, because onCreate loads progress by those ids and calls the listener
 * at once. Subclasses call super.onCreate first and then create their own answer object. They
 * write each new value into currentProgress, which onDestroyView hands back to the listener.
 */
package com.velsazo.mijnstucommapp.controller.fragments.survey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.velsazo.framework.storage.SCFFileLocalStorage;
import com.velsazo.framework.survey.SCFSurveyProgress;
import com.velsazo.framework.survey.answers.SCFAnswer;
import com.velsazo.framework.survey.questions.SCFQuestionOption;
import com.velsazo.mijnstucommapp.listeners.SurveyAnswerChangedListener;

/**
 * The answer fragment that takes care of all the logic for each type of answer.
 */
public abstract class SurveyAnswerFragment extends Fragment {
    protected final String TAG = "SurveyAnswerFragment";

    protected int questionId;
    protected int surveyId;
    protected SCFQuestionOption questionOptions;
    protected SCFAnswer currentAnswer;
    /**
     * Value restored from progress, or null when nothing was saved; subclasses read it in
     * onCreateView to prefill their widgets.
     */
    protected String savedQuestionValue;
    protected SCFSurveyProgress currentProgress;

    protected SurveyAnswerChangedListener answerChangedListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.currentProgress = SCFFileLocalStorage.getInstance().getSurveyProgressForQuestion(surveyId, questionId);

        if (currentProgress.getCurrentQuestionValue() != null) {
            savedQuestionValue = currentProgress.getCurrentQuestionValue();
            Log.v("SavedQuestion", "" + savedQuestionValue);
            this.answerChangedListener.answerCorrectlyFilledIn();
        } else {
            this.answerChangedListener.answerNotCorrectlyFilledIn();
        }

    }

    public void setQuestionOptions(SCFQuestionOption questionOptions) {
        this.questionOptions = questionOptions;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public void setAnswerChangedListener(SurveyAnswerChangedListener answerChangedListener) {
        this.answerChangedListener = answerChangedListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        answerChangedListener.answerChanged(currentProgress);
    }
}
