package com.velsazo.framework.survey.answers;

/**
 * The answer to a survey question, as a string, with an optional comment. The value stays null
 * until the question is answered.
 */
public abstract class SCFAnswer {

    protected String value;
    private String comment;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Answers that hold one value replace it.
     */
    public void addValue(String value) {
        this.value = value;
    }

    /**
     * Answers that hold one value drop it when it is the one given.
     */
    public void removeValue(String value) {
        if (value != null && value.equals(this.value)) {
            this.value = null;
        }
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
