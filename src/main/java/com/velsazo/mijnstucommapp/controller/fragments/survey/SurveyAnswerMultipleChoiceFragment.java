/*
 * Lists the possible answers of a question and lets the user toggle any number of them. A tap adds
 * or removes the row's position in positionsSelected, slides its card right or left, shows or
 * hides the check image, and adds or removes the option text in the answer. The listener then
 * hears whether at least one option is chosen, and the answer value is copied into the shared
 * progress. The adapter and the selection list are built in onCreate, before the list view that
 * uses them.
 */
package com.velsazo.mijnstucommapp.controller.fragments.survey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velsazo.framework.survey.answers.SCFMultipleChoiceAnswer;
import com.velsazo.mijnstucommapp.R;
import com.velsazo.mijnstucommapp.controller.adapters.SurveyAnswerChoiceAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class SurveyAnswerMultipleChoiceFragment extends SurveyAnswerFragment {
    protected ArrayList<String> questionOptionStrings;
    /**
     * Positions currently chosen, in the order they were tapped; its size decides whether the
     * question counts as filled in.
     */
    protected ArrayList<Integer> positionsSelected;
    protected SurveyAnswerChoiceAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        positionsSelected = new ArrayList<>();
        currentAnswer = new SCFMultipleChoiceAnswer();
        // Selections start empty, so this reports not filled in even when the base onCreate
        // reported a saved value as filled in.
        answerChangedListener.answerNotCorrectlyFilledIn();
        // Copied into a list so that list view positions index straight into the option texts.
        questionOptionStrings =
                new ArrayList<String>(Arrays.asList(questionOptions.getPossibleAnswers()));

        adapter = new SurveyAnswerChoiceAdapter(getContext(), questionOptionStrings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.survey_answer_choice_layout, container, false);

        ListView questionOptionsList = (ListView) view.findViewById(R.id.choice_list);
        questionOptionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (positionsSelected.contains(position)) {
                    removeEntry(position, view);
                } else {
                    addEntry(position, view);
                }

                if (positionsSelected.size() > 0) {
                    answerChangedListener.answerCorrectlyFilledIn();
                } else {
                    answerChangedListener.answerNotCorrectlyFilledIn();
                }

                currentProgress.setCurrentQuestionValue(currentAnswer.getValue());
            }
        });
        questionOptionsList.setAdapter(adapter);

        return view;
    }

    protected void removeEntry(int position, View view) {
        CardView cardView = (CardView) view.findViewById(R.id.card_view);
        ImageView imageView = (ImageView) view.findViewById(R.id.choice_image);

        // Boxing matters here: remove(int) would drop the element at that index, so with [4, 1]
        // and position 1 it would remove 4, while remove(Integer) removes the value 1.
        positionsSelected.remove(Integer.valueOf(position));

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.survey_choice_animate_left);
        animation.setFillEnabled(true);
        // Fill-after keeps the card where the animation ends instead of letting it snap back.
        animation.setFillAfter(true);
        cardView.startAnimation(animation);
        imageView.setVisibility(View.INVISIBLE);

        currentAnswer.removeValue(questionOptionStrings.get(position));
    }

    protected void addEntry(int position, View view) {
        CardView cardView = (CardView) view.findViewById(R.id.card_view);
        ImageView imageView = (ImageView) view.findViewById(R.id.choice_image);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.survey_choice_animate_right);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);

        positionsSelected.add(position);
        cardView.startAnimation(animation);
        imageView.setVisibility(View.VISIBLE);

        currentAnswer.addValue(questionOptionStrings.get(position));
    }
}
