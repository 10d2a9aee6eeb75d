package com.velsazo.framework.external;

import java.io.Serializable;

/**
 * A parent's access to the student's data, named by the student.
 */
public class SCFExternalDevice implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
