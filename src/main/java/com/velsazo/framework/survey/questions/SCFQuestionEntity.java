/*
 * Keeps a question's id, text, answer type and options in the shape they arrive in, before
 * conversion into an SCFQuestion.
 */
package com.velsazo.framework.survey.questions;

/**
 * A survey question as the server sends it. SCFQuestionFactory turns it into an SCFQuestion.
 */
public class SCFQuestionEntity {

    private int questionId;
    private String questionText;
    /**
     * Null when it was never set, and then there is no visual type to read from it.
     */
    private SCFAnswerType answerType;
    private SCFQuestionOption questionOptions;

    public int getQuestionId() {
        return questionId;
    }

    /**
     * The boxed Integer is unboxed into the int field, so a null id throws a NullPointerException
     * here.
     */
    public void setQuestionId(Integer questionId) {
        this.questionId = questionId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public SCFAnswerType getAnswerType() {
        return answerType;
    }

    public void setAnswerType(SCFAnswerType answerType) {
        this.answerType = answerType;
    }

    public SCFQuestionOption getQuestionOptions() {
        return questionOptions;
    }

    public void setQuestionOptions(SCFQuestionOption questionOptions) {
        this.questionOptions = questionOptions;
    }
}
