/*
 * Holds a staff member's name, abbreviation, academy, contact details and absence status as plain
 * fields behind accessors, none of which checks its input.
 */
package com.velsazo.framework.staffmembers;

/**
 * A staff member, with the status that tells of an absence.
 */
public class SCFStaffmember {

    private String name;
    private String abbreviation;
    private String academy;
    /**
     * Null until setStatus is called, so getStatus can return null for a staff member whose status
     * was never set.
     */
    private SCFStaffmemberStatus status;
    private String phone;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getAcademy() {
        return academy;
    }

    public void setAcademy(String academy) {
        this.academy = academy;
    }

    public SCFStaffmemberStatus getStatus() {
        return status;
    }

    public void setStatus(SCFStaffmemberStatus status) {
        this.status = status;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
