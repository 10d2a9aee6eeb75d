/*
 * Shows a text field for an open answer, prefilled with any saved value; every edit stores the
 * full text as the answer, copies it into the shared progress and reports the question filled in.
 */
package com.velsazo.mijnstucommapp.controller.fragments.survey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velsazo.framework.survey.answers.SCFOpenAnswer;
import com.velsazo.mijnstucommapp.R;

public class SurveyAnswerTextFragment extends SurveyAnswerFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.currentAnswer = new SCFOpenAnswer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_answer_text_layout, container, false);
        EditText text = (EditText) view.findViewById(R.id.survey_answer_text);

        // The saved text is set before the watcher is added, so prefilling does not call the
        // listener or rewrite progress.
        if (savedQuestionValue != null) {
            text.setText(savedQuestionValue);
        }

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // s holds the whole new text, so the answer always carries the field's current content
            // rather than only the changed part.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                answerChangedListener.answerCorrectlyFilledIn();
                currentAnswer.setValue(s.toString());

                currentProgress.setCurrentQuestionValue(currentAnswer.getValue());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }
}
