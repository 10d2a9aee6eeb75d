package com.velsazo.framework.user;

/**
 * The photo on the student card. Filled by plain Gson, so the field names are the JSON keys.
 */
public class StudentCardPhoto {

    /**
     * The image, Base64 encoded.
     */
    private String data;

    public String getData() {
        return data;
    }
}
