/*
 * Holds fifteen study-programme values, fourteen strings and one StudentBarcode, behind plain
 * getters and setters. No method checks, converts or copies anything, so each getter returns
 * exactly what its setter last stored, or null if it was never set. Java serialization writes
 * every field along with the object.
 */
package com.velsazo.framework.user;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure. Adding, removing
 * or retyping a field changes that value, and previously serialized instances then fail to
 * deserialize.
 */
public class StudentCardStudyProgramme implements Serializable {
    private String college_year;
    private String exam_type;
    private String name;
    private String subscription_type;
    /**
     * The validity and study end dates are stored as raw strings with no parsing or format check,
     * so callers must parse them before comparing or ordering.
     */
    private String valid_from;
    private String valid_to;
    /**
     * This is the only field that is not a string. Serializing an instance whose barcode is
     * non-null needs StudentBarcode to be serializable, or writeObject throws
     * NotSerializableException.
     */
    private StudentBarcode barcode;
    private String end_date_study;
    private String location;
    private String faculty;
    private String learning_track;
    private String level;
    private String academic_advisor;
    private String cohort;
    private String code;

    public String getCollegeYear() {
        return college_year;
    }

    public void setCollegeYear(String college_year) {
        this.college_year = college_year;
    }

    public String getExamType() {
        return exam_type;
    }

    public void setExamType(String exam_type) {
        this.exam_type = exam_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubscriptionType() {
        return subscription_type;
    }

    public void setSubscriptionType(String subscription_type) {
        this.subscription_type = subscription_type;
    }

    public String getValidFrom() {
        return valid_from;
    }

    public void setValidFrom(String valid_from) {
        this.valid_from = valid_from;
    }

    public String getValidTo() {
        return valid_to;
    }

    public void setValidTo(String valid_to) {
        this.valid_to = valid_to;
    }

    public StudentBarcode getBarcode() {
        return barcode;
    }

    /**
     * The reference itself is stored, so later changes to the passed barcode object show through
     * this instance.
     */
    public void setBarcode(StudentBarcode barcode) {
        this.barcode = barcode;
    }

    public String getEndDateStudy() {
        return end_date_study;
    }

    public void setEndDateStudy(String end_date_study) {
        this.end_date_study = end_date_study;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getFaculty() {
        return faculty;
    }

    public void setFaculty(String faculty) {
        this.faculty = faculty;
    }

    public String getLearningTrack() {
        return learning_track;
    }

    public void setLearningTrack(String learning_track) {
        this.learning_track = learning_track;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAcademicAdvisor() {
        return academic_advisor;
    }

    public void setAcademicAdvisor(String academic_advisor) {
        this.academic_advisor = academic_advisor;
    }

    public String getCohort() {
        return cohort;
    }

    public void setCohort(String cohort) {
        this.cohort = cohort;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
