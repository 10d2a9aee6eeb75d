/*
 * Holds one survey's texts, type, dates and flags, with Gson mapping each annotated field to its
 * snake_case JSON key, plus a local completion state. The state starts as OPEN, and open, skip,
 * reject and complete each route through setState, so any change goes through one setter. getState
 * never returns null. Being Serializable, the whole object can be passed or stored as one unit.
 */
package com.velsazo.framework.survey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SCFSurvey implements Serializable {

    /**
     * The state is kept on the object itself; no transition here is tied to the survey's dates.
     */
    public static enum State {
        OPEN,
        SKIPPED,
        REJECTED,
        COMPLETED
    }

    /**
     * With no SerializedName, Gson matches the JSON key "id" to the field name.
     */
    private int id;

    @SerializedName("survey_type_id")
    private int surveyTypeId;

    /**
     * Both dates stay as raw strings; nothing in this class parses or compares them.
     */
    @SerializedName("start_date")
    private String startDate;

    @SerializedName("end_date")
    private String endDate;

    @SerializedName("welcome_title")
    private String welcomeTitle;

    @SerializedName("welcome_description")
    private String welcomeDescription;

    @SerializedName("popup_title")
    private String popupTitle;

    @SerializedName("popup_description")
    private String popupDescription;

    @SerializedName("popup_thanks")
    private String popupThanks;

    @SerializedName("thanks_description")
    private String thanksDescription;

    @SerializedName("thanks_title")
    private String thanksTitle;

    /**
     * Starts as OPEN for each new instance; its JSON key, if any, is the field name "state".
     */
    private State state = State.OPEN;

    /**
     * Without SerializedName, this reads the JSON key "required"; it defaults to false when
     * absent.
     */
    private boolean required;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSurveyTypeId() {
        return surveyTypeId;
    }

    public void setSurveyTypeId(int surveyTypeId) {
        this.surveyTypeId = surveyTypeId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getWelcomeTitle() {
        return welcomeTitle;
    }

    public void setWelcomeTitle(String welcomeTitle) {
        this.welcomeTitle = welcomeTitle;
    }

    public String getWelcomeDescription() {
        return welcomeDescription;
    }

    public void setWelcomeDescription(String welcomeDescription) {
        this.welcomeDescription = welcomeDescription;
    }

    public String getPopupTitle() {
        return popupTitle;
    }

    public void setPopupTitle(String popupTitle) {
        this.popupTitle = popupTitle;
    }

    public String getPopupDescription() {
        return popupDescription;
    }

    public void setPopupDescription(String popupDescription) {
        this.popupDescription = popupDescription;
    }

    public String getPopupThanks() {
        return popupThanks;
    }

    public void setPopupThanks(String popupThanks) {
        this.popupThanks = popupThanks;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getThanksDescription() {
        return thanksDescription;
    }

    public void setThanksDescription(String thanksDescription) {
        this.thanksDescription = thanksDescription;
    }

    public String getThanksTitle() {
        return thanksTitle;
    }

    public void setThanksTitle(String thanksTitle) {
        this.thanksTitle = thanksTitle;
    }

    public State getState() {
        // The field can still become null through setState(null), so reading it reports OPEN
        // instead and callers need no null check.
        if (state == null) {
            return State.OPEN;
        }
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * None of these checks the current state, so a COMPLETED survey can be moved back to OPEN.
     */
    public void open() {
        setState(State.OPEN);
    }

    public void skip() {
        setState(State.SKIPPED);
    }

    public void reject() {
        setState(State.REJECTED);
    }

    public void complete() {
        setState(State.COMPLETED);
    }
}
