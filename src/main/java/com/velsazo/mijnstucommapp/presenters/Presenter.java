package com.velsazo.mijnstucommapp.presenters;

import com.velsazo.framework.UI.SCFDetailItem;

import java.util.ArrayList;

public abstract class Presenter {

    /**
     * "-" marks a missing value. The hide checks in these presenters compare against the same "-".
     */
    protected String unknown() {
        return "-";
    }

    public abstract ArrayList<SCFDetailItem> getPresentableDetailItems();

    /**
     * Checks whether array has any values in it. If so, return
     * the array as string or return Unknown().
     * @param array string array.
     * @return string (empty) array.
     */
    public String isNotEmptyAndReturnString(String[] array) {
        // Joins with ", ": {"A","B"} gives "A, B" and {} gives "-". The separator depends on the
        // text built so far, so {"", "B"} gives "B". A null array throws.
        String string = "";
        if (array.length > 0) {
            for (String name : array) {
                if (string.isEmpty()) {
                    string += name;
                } else {
                    string += ", "+name;
                }
            }
        } else {
            string = this.unknown();
        }
        return string;
    }

    /**
     * Checks for string for invalid/empty string.
     * @param value string.
     * @return valid string.
     */
    protected String checkForEmptyAndReturn(String value) {
        // null and "" both become "-".
        if (value != null && !value.isEmpty()) {
            return value;
        } else {
            return this.unknown();
        }
    }
}
