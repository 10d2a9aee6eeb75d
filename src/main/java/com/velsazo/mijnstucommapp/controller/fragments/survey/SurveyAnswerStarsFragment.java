/*
 * Shows a rating bar with a smiley picture that follows the rating. Each change stores the rating
 * as text, so 3.5 becomes "3.5", copies it into the shared progress and reports the question
 * filled in only for a rating above zero. A saved value is parsed back to a float to preset the
 * bar and the smiley.
 */
package com.velsazo.mijnstucommapp.controller.fragments.survey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.velsazo.framework.survey.answers.SCFStarAnswer;
import com.velsazo.mijnstucommapp.R;

public class SurveyAnswerStarsFragment extends SurveyAnswerFragment {

    private ImageView smiley;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.currentAnswer = new SCFStarAnswer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_answer_stars_layout, container, false);
        smiley = (ImageView) view.findViewById(R.id.rating_smiley);

        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);

        // Runs before the listener is attached, so restoring the rating does not call it, and the
        // answer object stays empty until the user changes the rating.
        if (savedQuestionValue != null) {
            float savedQuestionValueFloat = Float.parseFloat(savedQuestionValue);
            ratingBar.setRating(savedQuestionValueFloat);
            updateViews(savedQuestionValueFloat);
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                updateViews(rating);

                currentAnswer.setValue(rating+"");
                currentProgress.setCurrentQuestionValue(currentAnswer.getValue());

                if(rating > 0) {
                    answerChangedListener.answerCorrectlyFilledIn();
                } else {
                    answerChangedListener.answerNotCorrectlyFilledIn();
                }
            }
        });

        return view;
    }

    /**
     * Updates the views in this fragment.
     */
    private void updateViews(float rating) {
        // The smiley drawable is looked up by name from the whole-star part of the rating, so 3.5
        // loads ic_smiley_3.
        int newResId = getResources().getIdentifier("ic_smiley_" + (int)rating, "drawable", getActivity().getPackageName());
        smiley.setImageResource(newResId);
    }
}
