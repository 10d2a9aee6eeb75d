/*
 * Connects a comment input to one survey answer and its SurveyFragment. The comment text is stored
 * on the answer and read back from it, the star count is the answer's value string, and moving on
 * is handed to the fragment.
 */
package com.velsazo.mijnstucommapp.callbacks;

import com.velsazo.framework.survey.answers.SCFAnswer;
import com.velsazo.mijnstucommapp.controller.fragments.SurveyFragment;

public class FeedbackCommentCallBack {
    private SCFAnswer answer;
    private SurveyFragment fragment;

    public FeedbackCommentCallBack(SCFAnswer answer, SurveyFragment fragment) {
        super();
        this.answer = answer;
        this.fragment = fragment;
    }

    public void setComment(String comment) {
        answer.setComment(comment);
    }

    public String getComment() {
        return answer.getComment();
    }

    public String getStarCount(){ return answer.getValue();}

    public void goToNextQuestion() {
        fragment.nextQuestion();
    }
}
