/*
 * Holds the student card data as plain fields, with a getter or setter for each. Every setter
 * stores the value it is given as is, so nothing is checked or converted, and a list passed in
 * stays shared with the caller.
 */
package com.velsazo.framework.user;

import java.util.ArrayList;

/**
 * The student card: the student, the photo, the study programmes (each with the card's barcode)
 * and the internships, and the contact details that the student can edit.
 */
public class StudentCard {

    /**
     * A list although the name is singular: it may hold several programmes, or be null when not
     * filled.
     */
    private ArrayList<StudentCardStudyProgramme> studyprogramme;
    private ArrayList<StudentCardInternship> internship;
    private String givenName;
    private String surname;
    private String collegeYear;
    /**
     * Kept as a string exactly as received; no date format is parsed or checked here.
     */
    private String dateOfBirth;
    private String studentNumber;
    /**
     * The photo carries the image as Base64 text, which has to be decoded before it can be shown.
     */
    private StudentCardPhoto photo;
    /**
     * The contact details start here; each has a setter, so an edit changes this object in place.
     */
    private String telephoneNumber;
    private String email;
    private String address;
    private String postalCode;
    private String residence;

    public ArrayList<StudentCardStudyProgramme> getStudyprogramme() {
        return studyprogramme;
    }

    /**
     * Stores the given list itself, so later changes to the caller's list show up here too.
     */
    public void setStudyprogramme(ArrayList<StudentCardStudyProgramme> studyprogramme) {
        this.studyprogramme = studyprogramme;
    }

    public ArrayList<StudentCardInternship> getInternship() {
        return internship;
    }

    public void setInternship(ArrayList<StudentCardInternship> internship) {
        this.internship = internship;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setCollegeYear(String collegeYear) {
        this.collegeYear = collegeYear;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(String studentNumber) {
        this.studentNumber = studentNumber;
    }

    public StudentCardPhoto getPhoto() {
        return photo;
    }

    public void setPhoto(StudentCardPhoto photo) {
        this.photo = photo;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public void setTelephoneNumber(String telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getResidence() {
        return residence;
    }

    public void setResidence(String residence) {
        this.residence = residence;
    }
}
