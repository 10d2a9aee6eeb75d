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
        // Each whole choice equal to the value is removed along with its comma: "a,b" minus "b"
        // gives "a".
        StringBuilder remaining = new StringBuilder();
        for (String choice : this.value.split(",")) {
            if (!choice.equals(value)) {
                if (remaining.length() > 0) {
                    remaining.append(",");
                }
                remaining.append(choice);
            }
        }
        this.value = remaining.toString();
    }
}
