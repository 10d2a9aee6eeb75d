/*
 * Holds the fields of an absence report, each written through its own setter with no checks, so
 * whatever a caller passes, null included, is stored as given.
 */
package com.velsazo.framework.absence;

import org.joda.time.DateTime;

/**
 * The student's own absence report of today.
 */
public class SCFAbsenceReport {

    private String type;
    private String reportedBy;
    private String description;
    /**
     * Both flags are primitives, so they read false until their setter is called.
     */
    private boolean present;
    private boolean allowed;
    /**
     * Start and end are Joda DateTime values, so a caller parses any date string before setting
     * them.
     */
    private DateTime startDate;
    private DateTime endDate;

    public void setType(String type) {
        this.type = type;
    }

    public void setReportedBy(String reportedBy) {
        this.reportedBy = reportedBy;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public void setStartDate(DateTime startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(DateTime endDate) {
        this.endDate = endDate;
    }
}
