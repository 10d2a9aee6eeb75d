package com.velsazo.framework.examregistration;

/**
 * An exam the student can register for, or did. Filled by plain Gson, so the field names are the
 * JSON keys. Dates are strings as sent and are parsed where shown.
 */
public class SCFExamRegistration {

    private int id;
    private String course;
    private String name;
    private String code;
    private String location;
    private String notes;
    private String start_time;
    private String start_date_registration;
    private String end_date_registration;
    private String reason;
    private SCFExamStatus status;

    public int getId() {
        return id;
    }

    public String getCourse() {
        return course;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getLocation() {
        return location;
    }

    /**
     * HTML.
     */
    public String getNotes() {
        return notes;
    }

    public String getStartTime() {
        return start_time;
    }

    public String getStartDateRegistration() {
        return start_date_registration;
    }

    public String getEndDateRegistration() {
        return end_date_registration;
    }

    /**
     * Why registering is not possible, shown with SCFExamStatus code 1.
     */
    public String getReason() {
        return reason;
    }

    public SCFExamStatus getStatus() {
        return status;
    }
}
