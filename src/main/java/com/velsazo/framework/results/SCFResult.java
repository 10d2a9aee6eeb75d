package com.velsazo.framework.results;

import java.io.Serializable;

/**
 * One study result. It travels in Bundles and Intents as a Serializable, and must not also be
 * Parcelable, or putExtra with it becomes ambiguous.
 */
public class SCFResult implements Serializable {

    /**
     * Badge types, from the mark. NO_MARK also covers an empty mark.
     */
    private static final int BADGE_NO_MARK = -1;
    private static final int BADGE_GOLD = 0;
    private static final int BADGE_GREEN = 1;
    private static final int BADGE_GREY = 2;
    private static final int BADGE_INSUFFICIENT = 3;

    private String courseCode;
    private String longName;
    private String shortName;
    private String mark;
    private String type;
    private boolean isSufficient;
    private Double points;
    private String status;
    private double weight;
    private String testDate;
    private String mutationDate;
    private String test;
    private String year;
    private String period;
    private String attempts;
    private String[] invitees;
    /**
     * Statistics of the test. The result list does not hold them, so they stay unset here; the
     * result detail has them.
     */
    private Double mean;
    private int totalParticipants;

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSufficient() {
        return isSufficient;
    }

    public void setIsSufficient(boolean isSufficient) {
        this.isSufficient = isSufficient;
    }

    /**
     * The european credits.
     */
    public Double getPoints() {
        return points;
    }

    public void setPoints(Double points) {
        this.points = points;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public String getMutationDate() {
        return mutationDate;
    }

    public void setMutationDate(String mutationDate) {
        this.mutationDate = mutationDate;
    }

    public String getTest() {
        return test;
    }

    public void setTest(String test) {
        this.test = test;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getAttempts() {
        return attempts;
    }

    public void setAttempts(String attempts) {
        this.attempts = attempts;
    }

    /**
     * The lecturers.
     */
    public String[] getInvitees() {
        return invitees;
    }

    public void setInvitees(String[] invitees) {
        this.invitees = invitees;
    }

    public Double getMean() {
        return mean;
    }

    public int getTotalParticipants() {
        return totalParticipants;
    }

    /**
     * True when the mark reads as a number, such as "7.5". The parser already turned "7,5" into
     * that form.
     */
    public boolean isMarkANumber() {
        try {
            Double.parseDouble(mark);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * -1 without a mark. A numeric mark from the pass mark 5.5 (from which ResultsNewDetailFragment
     * opens ResultBadgeActivity) gets one of its medals: gold (0) from 8, green (1) from 7, grey (2)
     * below 7, the band SCFUtils gives the normal text colour. Below 5.5 it is insufficient (3),
     * which the callers take as any other value. A mark that is not a number, such as "V", gives
     * grey when sufficient and insufficient when not, as SCFUtils colours it.
     */
    public int getBadgeType() {
        if (mark == null || mark.trim().isEmpty()) {
            return BADGE_NO_MARK;
        }
        if (!isMarkANumber()) {
            return isSufficient ? BADGE_GREY : BADGE_INSUFFICIENT;
        }

        double value = Double.parseDouble(mark);
        if (value >= 8) {
            return BADGE_GOLD;
        } else if (value >= 7) {
            return BADGE_GREEN;
        } else if (value >= 5.5) {
            return BADGE_GREY;
        }
        return BADGE_INSUFFICIENT;
    }
}
