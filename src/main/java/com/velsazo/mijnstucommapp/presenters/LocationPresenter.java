package com.velsazo.mijnstucommapp.presenters;

import android.content.res.Resources;

import com.velsazo.framework.UI.SCFDetailItem;
import com.velsazo.framework.presenters.SCFLocationPresenter;
import com.velsazo.framework.timetable.SCFEvent;
import com.velsazo.framework.timetable.SCFLocation;
import com.velsazo.mijnstucommapp.R;

import java.util.ArrayList;

/**
 * Controller that presents a Location object.
 */
public class LocationPresenter extends SCFLocationPresenter {

    private SCFLocation location;
    /**
     * Filled only by getPresentableEventItems, separately from presentableItems, which the
     * constructor fills.
     */
    private ArrayList<SCFDetailItem> detailEventItems;
    /**
     * One key list drives both lookups. Each lookup ignores keys it has no case for, since their
     * value stays "" and empty values are never added.
     */
    private String[] locationVisibility;
    private String[] hideWhenEmpty;

    /**
     * Constructs a Location presenter object.
     *
     * @param location Location object to be presented.
     */
    public LocationPresenter(SCFLocation location, Resources resources) {
        super(location);
        this.location = location;
        setResources(resources);
        this.detailEventItems = new ArrayList<>();

        // Contains which items are allowed to disappear.
        this.hideWhenEmpty = resources.getStringArray(R.array.location_presenter_hide_when_empty);

        // Find out which items this class should deal with.
        this.locationVisibility = resources.getStringArray(R.array.location_presenter_visibility);
        // hideWhenEmpty must be loaded before this loop, because lookupItem reads it.
        for (String identifier : this.locationVisibility) {
            lookupItem(identifier);
        }
    }

    /**
     * The name of the location. This includes the building name or descriptor.
     * @return string name.
     */
    public String getLocation() {
        // Name and room are joined by a space, e.g. "A" and "101" give "A 101". A room of "null"
        // is replaced by "", giving "A ".
        return this.getName() +" "+
                ((this.getRoomName().equals("null") || this.getRoomName() == null) ? "" : this.getRoomName());
    }

    /**
     * Retrieves whether an item is allowed to be shown if it has no value.
     * @param key key of the item to be checked.
     * @return whether it may be hidden.
     */
    private boolean hideWhenEmpty(String key, String value) {
        String[] items = this.hideWhenEmpty;

        for (String item : items) {
            // Item is in the list and the value is empty.
            if(item.equals(key) && value.equals("-")) {
                return true;
            }
        }
        // Key is not in the list.
        return false;
    }

    /**
     * Will just set the value of an item.
     * @param key
     */
    private void lookupItem(String key) {
        String value = "";
        int labelResId = R.string.detail_unknown_field;

        switch(key) {
            case "location_room":
                value = this.getLocation();

                labelResId = R.string.detail_location;
                break;
            case "location_capacity":
                value = this.getRoomCapacity();

                labelResId = R.string.detail_location_capacity;
                break;
        }

        // Check whether item can be hidden if empty and whether it is empty.
        if(!hideWhenEmpty(key, value) && !value.isEmpty() && !value.equals("")) {
            presentableItems.add(new SCFDetailItem(labelResId, value));
        }
    }

    /**
     * Looks up and sets the value and label of items.
     * @param key key of the value.
     */
    private void lookupItemWithEvents(String key) {
        String value = "";
        int labelResId = R.string.detail_unknown_field;

        switch(key) {
            case "location_status":
                // Added directly and returns early, so the status item skips both the hide check
                // and the empty check.
                detailEventItems.add(getAvailabilityItem());
                return;
            case "location_available_for":
                value = getAvailableFor();

                labelResId = R.string.detail_location_status_available_for;
                break;
            case "location_available_until":
                value = getAvailableUntil();

                labelResId = R.string.detail_location_status_available_until;
                break;
            case "location_occupied":
                // The room is occupied until ...
                value = getOccupiedUntil();
                labelResId = R.string.detail_location_status_notavailable_until;
                break;
            case "location_occupied_for":
                value = getOccupiedFor();
                labelResId = R.string.detail_location_status_notavailable_for;
                break;
            case "location_next_group":
                value = getNextGroups();
                labelResId = R.string.detail_location_next_group;
                break;
        }

        // Check whether item can be hidden if empty and whether it is empty.
        if(!hideWhenEmpty(key, value) && !value.isEmpty() && !value.equals("")) {

            detailEventItems.add(new SCFDetailItem(labelResId, value));
        }
    }

    /**
     * Returns presentable items constructed from a list of events.
     * @param events
     * @return
     */
    public ArrayList<SCFDetailItem> getPresentableEventItems(ArrayList<SCFEvent> events) {

        // Set events required for easy week representation.
        super.setEvents(events);

        // For each item to determine which items will be displayed.
        for (String identifier : this.locationVisibility) {
            // Each call appends to the same detailEventItems list, so a second call adds the items
            // again after the first set. The field itself is returned, so changes made by the
            // caller change this list.
            lookupItemWithEvents(identifier);
        }
        return this.detailEventItems;
    }
}
