/*
 * Builds SCFQuestion objects from question entities and picks an answer object for each from the
 * entity's visual type. createQuestions runs each entity through createQuestion and passes the
 * entity's own question id, so the output list keeps the input order.
 */
package com.velsazo.framework.survey.questions;

import com.velsazo.framework.survey.answers.SCFMultipleChoiceAnswer;
import com.velsazo.framework.survey.answers.SCFOpenAnswer;
import com.velsazo.framework.survey.answers.SCFStarAnswer;

import java.util.ArrayList;

public class SCFQuestionFactory {

    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String TEXT = "text";
    public static final String DATE_TIME = "date_time";
    public static final String MULTIPLE_CHOICE = "multiple_choice";
    public static final String SINGLE_CHOICE = "single_choice";
    public static final String STARS = "stars";
    public static final String SLIDER = "slider";
    public static final String SWIPE_TO_CHOOSE = "swipe_to_choose";

    public ArrayList<SCFQuestion> createQuestions(ArrayList<SCFQuestionEntity> questionList) {

        ArrayList<SCFQuestion> result = new ArrayList<>();
        // A null or empty input gives a new empty list, never null.
        if (questionList == null || questionList.size() == 0) {
            return result;
        }
        for (SCFQuestionEntity questionEntity : questionList) {
            result.add(createQuestion(questionEntity, questionEntity.getQuestionId()));
        }
        return result;
    }

    /**
     * The id is taken as a separate argument; createQuestions always passes the entity's own
     * question id.
     */
    public SCFQuestion createQuestion(SCFQuestionEntity questionEntity, int id) {

        SCFQuestion result = new SCFQuestion();
        result.setId(id);
        // A null visual type would make the string switch below throw a NullPointerException.
        String visualType = questionEntity.getAnswerType().getVisual();
        result.setVisualType(visualType);
        result.setOptions(questionEntity.getQuestionOptions());

        // Only stars, text and multiple_choice get their own answer classes. Every other value,
        // such as "slider" or "email", falls to the default and gets an open answer.
        switch (visualType) {
            case STARS:
                result.setAnswer(new SCFStarAnswer());
                break;
            case TEXT:
                result.setAnswer(new SCFOpenAnswer());
                break;
            case MULTIPLE_CHOICE:

                result.setAnswer(new SCFMultipleChoiceAnswer());
                break;
            default:
                result.setAnswer(new SCFOpenAnswer());
        }
        result.setText(questionEntity.getQuestionText());
        return result;
    }
}
