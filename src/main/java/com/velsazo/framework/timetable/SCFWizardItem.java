/*
 * Holds the data for one wizard page: a title, key-value options and search results. These are
 * plain fields with getters and setters. The lists stay null until set, and the setters store the
 * given references.
 */
package com.velsazo.framework.timetable;

import java.util.ArrayList;

/**
 * @type: Class
 * @description: Class responsible for holding the data for a wizard page
 **/

public class SCFWizardItem {

    private String title;
    private ArrayList<SCFKeyValue> options;
    private ArrayList<SCFSearchResult> results;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<SCFKeyValue> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<SCFKeyValue> options) {
        this.options = options;
    }

    public ArrayList<SCFSearchResult> getResults() {
        return results;
    }

    public void setResults(ArrayList<SCFSearchResult> results) {
        this.results = results;
    }
}
