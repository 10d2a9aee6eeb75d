package com.velsazo.framework.studyprogress;

import java.io.Serializable;

/**
 * One test of a course. Filled by plain Gson, so the field names are the JSON keys.
 */
public class SCFTest implements Serializable {

    private String description;
    private String result;

    public String getDescription() {
        return description;
    }

    public String getResult() {
        return result;
    }
}
