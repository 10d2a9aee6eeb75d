package com.velsazo.framework.user;

/**
 * An internship on the student card. Filled by plain Gson, so the field names are the JSON keys.
 */
public class StudentCardInternship {

    private String company;
    private String phone_number;
    private String email;
    private String residence;

    public String getCompany() {
        return company;
    }

    public String getPhoneNumber() {
        return phone_number;
    }

    public String getEmail() {
        return email;
    }

    public String getResidence() {
        return residence;
    }
}
