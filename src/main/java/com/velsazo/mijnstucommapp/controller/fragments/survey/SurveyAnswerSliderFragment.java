/*
 * Shows a seek bar whose progress indexes the possible answers of the question, with the first and
 * last answer as labels at its ends and the current answer in a coloured label below. Moving the
 * bar stores the answer text at that index as the single answer, reports the question as filled in
 * and copies the value into the shared progress. A saved value is restored by finding the answer
 * with equal text and moving the bar to its index.
 */
package com.velsazo.mijnstucommapp.controller.fragments.survey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velsazo.framework.survey.answers.SCFSingleChoiceAnswer;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.config.SCFConfigHandler;

/**
 * The fragment that contains the answer views for questions of the slider type.
 */
public class SurveyAnswerSliderFragment extends SurveyAnswerFragment {
    private String[] possibleAnswers;
    private TextView belowText;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.currentAnswer = new SCFSingleChoiceAnswer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_answer_slider_layout, container, false);

        possibleAnswers = questionOptions.getPossibleAnswers();

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.slider);
        if(questionOptions!=null){
            // The bar's maximum and arrow-key step come from the question's to and step-size
            // texts, parsed as integers; progress runs from 0 to that maximum and picks
            // possibleAnswers at the same index, so with five answers progress 2 selects the
            // third.
            seekBar.setMax(Integer.parseInt(questionOptions.getTo()));
            seekBar.setKeyProgressIncrement(Integer.parseInt(questionOptions.getStepSize()));
        }

        TextView leftText = (TextView) view.findViewById(R.id.slider_left_text);
        leftText.setText(possibleAnswers[0]);

        TextView rightText = (TextView) view.findViewById(R.id.slider_right_text);
        rightText.setText(possibleAnswers[possibleAnswers.length - 1]);

        belowText = (TextView) view.findViewById(R.id.slider_below_text);
        SCFConfigHandler config = SCFConfigHandler.getInstance();
        // The label below takes the app's configured primary colour.
        belowText.setTextColor(config.getPrimaryColor());

        // The listener is attached before the saved value is restored, so setProgress there also
        // fills the answer and the progress, but only when the index differs from the current
        // progress.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateViews(progress);

                currentAnswer.setValue(possibleAnswers[progress]);
                answerChangedListener.answerCorrectlyFilledIn();

                currentProgress.setCurrentQuestionValue(currentAnswer.getValue());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        if (savedQuestionValue != null) {
            for (int index = 0; index < possibleAnswers.length; index++) {
                String possibleAnswer = possibleAnswers[index];

                if (savedQuestionValue.equals(possibleAnswer)) {
                    seekBar.setProgress(index);
                    updateViews(index);
                }
            }
        }

        return view;
    }

    /**
     * Updates the views in this fragment.
     */
    private void updateViews(int index) {
        belowText.setText(possibleAnswers[index]);
    }
}
