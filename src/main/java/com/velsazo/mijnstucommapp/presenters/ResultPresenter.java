/*
 * Turns a result into labelled detail items for a detail view. The constructor loads two string
 * arrays from resources, one naming items that may be hidden when empty and one listing the items
 * to show, then passes each listed key to lookupItem. That method maps the key to a value from the
 * inherited getters or result and to a label resource, and appends an SCFDetailItem to the
 * inherited presentableItems unless the key is hideable and its value is empty or "-".
 */
package com.velsazo.mijnstucommapp.presenters;

import android.content.res.Resources;

import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.presenters.SCFResultPresenter;
import com.velsazo.framework.results.SCFResult;
import com.velsazo.mijnstucommapp.R;

/**
 * Presents and formats the data regarding a result so it can easily put
 * into a view.
 */
@SuppressWarnings("ALL")
public class ResultPresenter extends SCFResultPresenter {

    /**
     * Keys whose item is dropped when its value is empty or "-"; assigned only in the constructor.
     */
    private String[] hideWhenEmptyList;

    public ResultPresenter(SCFResult result, Resources resources) {
        // The base class keeps the result and supplies the getters and the presentableItems list
        // used by lookupItem.
        super(result, resources);

        // Must be loaded before the loop below, because lookupItem reads this array for every key.
        this.hideWhenEmptyList = resources.getStringArray(R.array.result_presenter_hide_when_empty);

        // Items are appended in the order of this array, and a key listed twice is added twice.
        String[] array = resources.getStringArray(R.array.result_presenter_visibility);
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

        // Exact, case-sensitive match, so an empty array makes every key non-hideable.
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

        // Decided from the key alone, before its value is known.
        boolean hideWhenEmpty = hideWhenEmpty(itemToShow);

        // A key with no case falls to default and yields an unknown-field item with "-", which is
        // shown unless that key is also in the hide list.
        switch (itemToShow) {
            case "presenter_show_status":
                value = result.getStatus();
                labelResId = R.string.detail_status;
                break;
            case "presenter_show_mutation_date":
                value = getMutationDate();
                labelResId = R.string.detail_mutation_date;
                break;
            case "presenter_show_short_name":
                value = getShortName();
                labelResId = R.string.detail_course;
                break;
            case "presenter_show_total_participants":
                value = getTotalParticipants();
                labelResId = R.string.detail_result_total_participants;
                break;
            case "presenter_show_lecturers":
                value = getLecturers();
                labelResId = R.string.detail_invitees;
                break;
            case "presenter_show_course_code":
                value = getCourseCode();
                labelResId = R.string.detail_course_code_results;
                break;
            case "presenter_show_european_credits":
                value = getEuropeanCredits();
                labelResId = R.string.detail_points;
                break;
            case "presenter_show_mark":
                value = getMark();
                labelResId = R.string.detail_mark;
                break;
            case "presenter_show_weight":
                value = getTestWeight();
                labelResId = R.string.detail_weight;
                break;
            case "presenter_show_test_date":
                value = getTestDate();
                labelResId = R.string.detail_test_date;
                break;
            case "presenter_show_test_type":
                value = getTestType();
                labelResId = R.string.detail_test_type;
                break;
            case "presenter_show_test":
                value = getTest();
                labelResId = R.string.detail_test;
                break;
            case "presenter_show_attempts":
                value = getAttempts();
                labelResId = R.string.detail_attempt;
                break;
            case "presenter_show_sufficient":
                value = getSufficient();
                labelResId = R.string.detail_sufficient;
                break;
            case "presenter_show_mean":
                // Concatenating with "" gives the mean's string form, so when getMean returns a
                // number this value is never empty.
                value = result.getMean()+"";
                labelResId = R.string.detail_mean;
                break;
            case "presenter_show_long_name":
                value = getLongName();
                labelResId = R.string.detail_long_name;
                break;
            // Default to an unknown field.
            default:
                value = "-";
                labelResId = R.string.detail_unknown_field;
        }

        // Check whether item can be hidden if empty and whether it is empty.
        if(hideWhenEmpty && (value.equals("") || value.equals("-") || value.isEmpty() || value == null)) {
            // Item should be hidden, do nothing.
        }
        // Item shouldn't be hidden or it is not empty.
        else {
            // Example: a hideable mark of "7" is added here, while a hideable mark of "-" is
            // skipped.
            presentableItems.add(new SCFDetailItem(labelResId, value));
        }
    }
}
