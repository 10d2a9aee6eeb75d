/*
 * Holds one timetable subscription as read from JSON: its nested child subscriptions of the same
 * type, the timetable options kept for it, and flags for whether it is on and whether the user may
 * remove it. remove() sends a delete request for this subscription's id. Only when the handler
 * reports success does it set the stored flags that make the subscriptions and the timetable load
 * again.
 */
package com.velsazo.framework.timetable;

import com.velsazo.framework.R;
import com.velsazo.framework.api.SCFExplorerApi;
import com.velsazo.framework.api.response.SCFInstitutionResponseHandler;
import com.velsazo.framework.storage.SCFPreferencesLocalStorage;

import java.util.ArrayList;

/**
 * A timetable the student follows. Child subscriptions are filled by plain Gson, so the field
 * names are the JSON keys.
 */
public class SCFSubscription {

    private String id;
    private String name;
    /**
     * Nested subscriptions of the same shape, so subscriptions can form a tree; null when the JSON
     * has no such key.
     */
    private SCFSubscription[] child_subscriptions;
    /**
     * The timetable options kept for this subscription; like the other fields, it stays null when
     * the key is absent from the JSON.
     */
    private ArrayList<SCFTimetableOption> enabled_timetable_options;
    private boolean enabled;
    private boolean removable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SCFSubscription[] getChildSubscriptions() {
        return child_subscriptions;
    }

    public void setChildSubscriptions(SCFSubscription[] childSubscriptions) {
        this.child_subscriptions = childSubscriptions;
    }

    public ArrayList<SCFTimetableOption> getEnabledTimetableOptions() {
        return enabled_timetable_options;
    }

    public void setEnabledTimetableOptions(ArrayList<SCFTimetableOption> enabledTimetableOptions) {
        this.enabled_timetable_options = enabledTimetableOptions;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isRemovable() {
        return removable;
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    /**
     * Deletes this subscription on the server. Once that succeeded, the subscriptions and the
     * timetable are flagged for reload.
     */
    public void remove() {
        SCFExplorerApi api = SCFExplorerApi.getInstance();
        // The path is the subscriptions resource string plus the id, so resource res and id 42
        // give res/42.
        api.deleteRequest(api.getResources().getString(R.string.explorer_resource_subscriptions) + "/" + id, null,
                new SCFInstitutionResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Object... results) {
                        // Both flags are set together, so the next load fetches the changed
                        // subscription list and the timetable again; this object itself is left
                        // unchanged.
                        SCFPreferencesLocalStorage.getInstance().setForceRefreshSubscriptions(true);
                        SCFPreferencesLocalStorage.getInstance().setForceRefreshTimetable(true);
                    }

                    // On failure neither flag is set, so the stored subscriptions and timetable
                    // stay as they are and nothing is reloaded.
                    @Override
                    public void onFailure(String error, boolean isUnauthorized) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
