/*
 * Pairs a question's id, text, visual type and options with the SCFAnswer that collects the user's
 * reply. Each is set through a plain setter with no checks.
 */
package com.velsazo.framework.survey.questions;

import com.velsazo.framework.survey.answers.SCFAnswer;

/**
 * A survey question as shown, with the answer the user gives.
 */
public class SCFQuestion {

    /**
     * The int defaults to 0 until setId is called.
     */
    private int id;
    private String visualType;
    private SCFQuestionOption options;
    /**
     * Null until setAnswer is called; once set, the answer's own value stays null until the
     * question is answered, so either level can be empty.
     */
    private SCFAnswer answer;
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVisualType() {
        return visualType;
    }

    public void setVisualType(String visualType) {
        this.visualType = visualType;
    }

    public SCFQuestionOption getOptions() {
        return options;
    }

    public void setOptions(SCFQuestionOption options) {
        this.options = options;
    }

    public SCFAnswer getAnswer() {
        return answer;
    }

    public void setAnswer(SCFAnswer answer) {
        this.answer = answer;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
