package com.velsazo.mijnstucommapp.presenters;

import android.content.res.Resources;

import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.presenters.SCFEventPresenter;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.mijnstucommapp.R;

/**
 * Presents and formats the data regarding a course so it can easily put
 * into a view.
 */
public class EventPresenter extends SCFEventPresenter {

    /**
     * Keys from event_presenter_hide_when_empty. Items with these keys are dropped when their
     * value is "" or "-".
     */
    private String[] hideWhenEmptyList;

    public EventPresenter(SCFEvent event, Resources resources) {
        super(event);

        // Must be loaded before the loop below, because lookupItem reads this list.
        hideWhenEmptyList = resources.getStringArray(R.array.event_presenter_hide_when_empty);

        String[] array = resources.getStringArray(R.array.event_presenter_visibility);
        // Items are added in the order of the visibility array, and a repeated key adds the item
        // twice.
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
     * @param itemToShow item to be checked.
     */
    private void lookupItem(String itemToShow) {

        String value;
        int labelResId;

        boolean hideWhenEmpty = hideWhenEmpty(itemToShow);

        // A key with no case gets "-" and the unknown-field label. It is shown unless that key is
        // in the hide list.
        switch(itemToShow) {
            case "presenter_show_long_name":
                value = getNameLong();
                labelResId = R.string.detail_course;
                break;
            case "presenter_show_date":
                value = getStartDate();
                labelResId = R.string.detail_date;
                break;
            case "presenter_show_time":
                // Start and end are joined, e.g. "09:00" and "10:30" give "09:00 - 10:30", which
                // is never the empty string.
                value = this.event.getStartTime() +" - "+ this.event.getEndTime();
                labelResId = R.string.detail_time;
                break;
            case "presenter_show_buildings":
                value = getBuildings();
                labelResId = R.string.detail_buildings;
                break;
            case "presenter_show_locations":
                value = this.event.getLocations();
                labelResId = R.string.detail_locations;
                break;
            case "presenter_show_course_code":
                value = getNameShort();
                labelResId = R.string.detail_course_code;
                break;
            case "presenter_show_course_type":
                value = this.event.getActivityTypeName();
                labelResId = R.string.detail_type;
                break;
            case "presenter_show_groups":
                value = getAttendees();
                labelResId = R.string.detail_attendees;
                break;
            case "presenter_show_lecturers":
                value = getInvitees();
                labelResId = R.string.detail_invitees;
                break;
            case "presenter_show_type_name":
                value = this.event.getActivityTypeName();
                labelResId = R.string.detail_course_type;
                break;
            case "presenter_show_notes":
                value = this.event.getNotes();
                labelResId = R.string.detail_notes;
                break;
            case "presenter_show_status":
                value = this.event.getStatus();
                labelResId = R.string.detail_status;
                break;
            case "presenter_show_description":
                value = this.event.getDescription();
                labelResId = R.string.detail_description;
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
            // presentableItems is inherited. This adds to it without clearing earlier entries.
            presentableItems.add(new SCFDetailItem(labelResId, value));
        }
    }
}
