package com.velsazo.framework.staffmembers;

/**
 * A staff member's absence: notes and its period. Filled by plain Gson, so the field names are the
 * JSON keys.
 */
public class SCFStaffmemberStatus {

    private String notes;
    private String start_date;
    private String end_date;

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getStartDate() {
        return start_date;
    }

    public String getEndDate() {
        return end_date;
    }
}
