/*
 * Does the same job as the feedback callback but is bound to a SurveyContentFragment. Comment text
 * goes straight into and out of the held answer, getStarCount returns the answer's value, and
 * goToNextQuestion asks the fragment to advance.
 */
package com.velsazo.mijnstucommapp.callbacks;

import com.velsazo.framework.survey.answers.SCFAnswer;
import com.velsazo.mijnstucommapp.controller.fragments.survey.SurveyContentFragment;

public class SurveyCommentCallBack {
    private SCFAnswer answer;
    private SurveyContentFragment fragment;

    public SurveyCommentCallBack(SCFAnswer answer, SurveyContentFragment fragment) {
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
