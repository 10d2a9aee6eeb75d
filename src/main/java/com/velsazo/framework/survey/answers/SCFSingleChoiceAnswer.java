package com.velsazo.framework.survey.answers;

/**
 * Class that represents an answer to a single choice question.
 */
public class SCFSingleChoiceAnswer extends SCFAnswer {

    public SCFSingleChoiceAnswer() {
        super();
        this.value = "";
    }

    /**
     * Adding replaces any earlier choice. Removing clears it, whatever value is passed.
     */
    @Override
    public void addValue(String value) {
        this.value = value;
    }

    @Override
    public void removeValue(String value) {
        this.value = "";
    }
}
