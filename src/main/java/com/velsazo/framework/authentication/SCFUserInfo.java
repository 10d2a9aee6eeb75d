/*
 * Serializable holder for a user's name, student number and visibility list.
 */
package com.velsazo.framework.authentication;

import java.io.Serializable;
import java.util.ArrayList;

public class SCFUserInfo implements Serializable {

    private String username;
    private String studentNumber;
    private ArrayList<String> currentVisibility = new ArrayList<String>();

    public String getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(String studentNumber) {
        this.studentNumber = studentNumber;
    }

    /**
     * Copies the given entries into the existing list, so the field never becomes null or shares
     * the caller's list; passing null throws NullPointerException.
     */
    public void setCurrentVisibility(ArrayList<String> currentVisibility) {
        this.currentVisibility.clear();
        this.currentVisibility.addAll(currentVisibility);
    }

    /**
     * Returns the live list, so changes made through it alter this object.
     */
    public ArrayList<String> getCurrentVisibility() {
        return currentVisibility;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
