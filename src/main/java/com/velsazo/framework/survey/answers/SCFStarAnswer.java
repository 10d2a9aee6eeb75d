package com.velsazo.framework.survey.answers;

/**
 * Class that represents an answer to a rating question.
 */
public class SCFStarAnswer extends SCFClosedAnswer {

    /**
     * The rating is the inherited string value, stored as given without parsing.
     */
    public void setRating(String value) {
        this.value = value;
    }

    public String getRating() {
        return this.value;
    }
}
