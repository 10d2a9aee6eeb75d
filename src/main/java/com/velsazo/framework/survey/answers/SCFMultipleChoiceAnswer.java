package com.velsazo.framework.survey.answers;

/**
 * Class that represents an answer to a multiple choice question.
 */
public class SCFMultipleChoiceAnswer extends SCFAnswer {

    public SCFMultipleChoiceAnswer() {
        super();
        this.value = "";
    }

    @Override
    public void addValue(String value) {
        // Choices are comma-joined, so adding "a" then "b" gives "a,b".
        if (!this.value.equals("")) {
            this.value += ",";
        }
        this.value += value;
    }

    @Override
    public void removeValue(String value) {
        // Once a comma is present, the leading comma is removed with the choice: "a,b" minus "b"
        // gives "a".
        if (this.value.contains(",")) {
            value = "," + value;
        }
        this.value = this.value.replace(value, "");
    }
}
