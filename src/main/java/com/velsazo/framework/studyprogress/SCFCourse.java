/*
 * Holds one course result as plain strings plus an array of tests and a visibility flag, read and
 * written through getters and setters. Only getShortName does any work, choosing between two name
 * fields; every other accessor returns or assigns its field unchanged. Being Serializable, a
 * course can be written out together with its tests array.
 */
package com.velsazo.framework.studyprogress;

import java.io.Serializable;

public class SCFCourse implements Serializable {
    private String name;
    private String short_name;
    private String short_name_en;
    private String short_name_nl;
    private String result;
    private String passed;
    private String test_date;
    private String points;
    private String category;
    private String ordering;
    private String specialization;
    private String print_order;
    /**
     * Java serialization of a course includes this array, so it succeeds only if SCFTest is
     * serializable too; a null array is written as null.
     */
    private SCFTest[] tests;
    private boolean isVisible;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns short_name when it is neither null nor empty, otherwise short_name_nl, which no
     * setter in this class assigns and which may itself be null; for example short_name "" with
     * short_name_nl "WIS" gives "WIS".
     */
    public String getShortName() {
        if(short_name != null && !short_name.equals("")) {
            return short_name;
        }else{
            return short_name_nl;
        }
    }

    public void setShortName(String short_name) {
        this.short_name = short_name;
    }

    /**
     * Returns short_name_en as stored, with no fallback to the other name fields.
     */
    public String getShortNameEn() {
        return short_name_en;
    }

    public void setShortNameEn(String short_name_en) {
        this.short_name_en = short_name_en;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getPassed() {
        return passed;
    }

    public void setPassed(String passed) {
        this.passed = passed;
    }

    public String getTestDate() {
        return test_date;
    }

    public void setTestDate(String test_date) {
        this.test_date = test_date;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getOrdering() {
        return ordering;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    public String getSpecialization() {
        return specialization;
    }

    public void setSpecialization(String specialization) {
        this.specialization = specialization;
    }

    public String getPrintOrder() {
        return print_order;
    }

    public void setPrintOrder(String print_order) {
        this.print_order = print_order;
    }

    public SCFTest[] getTests() {
        return tests;
    }

    public void setTests(SCFTest[] tests) {
        this.tests = tests;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
