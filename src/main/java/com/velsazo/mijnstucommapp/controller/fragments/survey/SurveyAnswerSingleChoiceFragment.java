/*
 * Single choice list built on the multiple choice fragment: it reuses the adapter, the selection
 * list and the add and remove helpers, but uses a single-value answer and, on a tap, unselects the
 * earlier row so that at most one stays chosen.
 */
package com.velsazo.mijnstucommapp.controller.fragments.survey;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velsazo.framework.survey.answers.SCFSingleChoiceAnswer;
import com.velsazo.mijnstucommapp.R;

public class SurveyAnswerSingleChoiceFragment extends SurveyAnswerMultipleChoiceFragment {
	/**
	 * Row view of the last chosen option, used to undo its animation and image when another option
	 * is tapped.
	 */
	private View selectedView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.currentAnswer = new SCFSingleChoiceAnswer();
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

					// Deselect the previously selected option
					if (!positionsSelected.isEmpty() && selectedView != null) {
						// Example: with [2] chosen and row 5 tapped, addEntry gives [2, 5], this
						// loop finds 2 and removes it through selectedView, leaving [5]; the break
						// is needed because removeEntry changes the list while it is being
						// iterated.
						for (int i : positionsSelected) {
							if (i != position) {
								removeEntry(i, selectedView);
								break;
							}
						}
					}

					selectedView = view;
				}

				if (positionsSelected.size() == 1) {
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

	/**
	 * Returns the row shown for a position: for a visible one, the child at pos minus the first
	 * visible position (first 10 and pos 12 give child 2); otherwise a fresh view from the
	 * adapter.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition ) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}
}
