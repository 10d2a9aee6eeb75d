package com.velsazo.framework.timetable;

import java.io.Serializable;

/**
 * A key with its value, such as a wizard option (shown key, value sent as the next query) or one
 * bar of a result distribution.
 */
public class SCFKeyValue implements Serializable {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
