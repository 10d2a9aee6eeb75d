package com.velsazo.mijnstucommapp.presenters;

import android.content.res.Resources;

import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.presenters.SCFStudyProgressPresenter;
import com.velsazo.framework.studyprogress.SCFStudyProgress;
import com.velsazo.mijnstucommapp.R;

/**
 * Presents and formats the data regarding study progress so it can easily put
 * into a view.
 */
public class StudyProgressPresenter extends SCFStudyProgressPresenter {

    private String[] hideWhenEmptyList;

    public StudyProgressPresenter(SCFStudyProgress studyProgress, Resources resources) {
        super(studyProgress);

        // Loaded before the loop, because lookupItem reads it.
        this.hideWhenEmptyList = resources.getStringArray(R.array.study_progress_presenter_hide_when_empty);

        String[] array = resources.getStringArray(R.array.study_progress_presenter_visibility);
        // Items appear in the order of study_progress_presenter_visibility.
        for (String itemToShow : array) {
            lookupItem(itemToShow);
        }
    }

    /**
     * Lookup if an item is allowed to be hidden if empty.
     * @param itemToHide
     * @return
     */
    private boolean hideWhenEmpty(String itemToHide) {
        String[] items = hideWhenEmptyList;

        for (String item : items) {
            if (item.equals(itemToHide)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lookup if an item is allowed to be shown.
     * @param itemToShow
     */
    private void lookupItem(String itemToShow) {

        String value;
        int labelResId;

        boolean hideWhenEmpty = hideWhenEmpty(itemToShow);

        switch (itemToShow) {
            case "presenter_show_code":
                value = studyProgress.getExamenProgram();
                labelResId = R.string.detail_study_progress_code;
                break;
            case "presenter_show_component":
                value = studyProgress.getExamenProgram();
                labelResId = R.string.detail_study_progress_component;
                break;
            case "presenter_show_name":
                value = studyProgress.getName();
                labelResId = R.string.detail_study_progress_name;
                break;
            case "presenter_show_average":
                value = studyProgress.getAverageResult();
                labelResId = R.string.detail_study_progress_avg_result;
                break;
            case "presenter_show_description":
                value = studyProgress.getDescription();
                labelResId = R.string.detail_study_progress_description;
                break;
            // Default to an unknown field.
            default:
                // Unlike the other presenters, "-" is not treated as empty here, so an unknown key
                // is always shown with the unknown-field label.
                value = "-";
                labelResId = R.string.detail_unknown_field;
        }

        // Empty and "0" values are never shown; "" is only kept when the item may not be hidden.
        if((!hideWhenEmpty || !value.equals("")) && !value.equals("0") && !value.isEmpty() && value != null) {
            presentableItems.add(new SCFDetailItem(labelResId, value));
        }
    }
}
