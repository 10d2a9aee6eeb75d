package com.velsazo.framework.presenters;

import android.content.res.Resources;

import com.velsazo.framework.R;
import com.velsazo.framework.results.SCFResult;
import com.velsazo.framework.utils.SCFDateTimePrinter;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Utility class that presents the SCFResult object to any kind of View
 *
 * @see SCFResult
 */
public class SCFResultPresenter extends SCFPresenter {

    /**
     * Object that has to be shown in de View
     */
    protected SCFResult result;

    /**
     * Resource object is added to display the "yes" or "no" .
     */
    protected Resources resources;

    /**
     * resources is only read by getSufficient, which needs it for the yes and no strings.
     */
    public SCFResultPresenter(SCFResult result, Resources res) {
        this.resources = res;
        this.result = result;
        this.presentableItems = new ArrayList<>();
    }


    /**
     * Returns the test's short name of the result
     *
     * @return Result course short name string
     * @see SCFResult#getShortName()
     */
    public String getShortName() {
        return checkForEmptyAndReturn(result.getShortName());
    }

    /**
     * Returns the test's long name of the result
     *
     * @return Result course long name string
     * @see SCFResult#getLongName()
     */
    public String getLongName() {
        return checkForEmptyAndReturn(result.getLongName());
    }

    /**
     * Returns the course code of this result
     *
     * @return Result course code string
     * @see SCFResult#getCourseCode()
     */
    public String getCourseCode() {
        return checkForEmptyAndReturn(result.getCourseCode());
    }

    /**
     * Returns the type of the result's test
     *
     * @return Result test type string
     * @see SCFResult#getType()
     */
    public String getTestType() {
        return checkForEmptyAndReturn(result.getType());
    }

    /**
     * Returns the type of the result's test, if this string is empty the short name will be returned
     *
     * @return Result test type string
     * @see SCFResult#getType()
     */
    public String getTestTypeAdapter() {
        // Falls back to the short name when the type is null or empty. Unlike the other getters,
        // neither value goes through checkForEmptyAndReturn, so the result can itself be null or
        // empty.
        if (result.getType() != null && !result.getType().equals("")) {
            return result.getType();
        } else {
            return result.getShortName();
        }
    }


    /**
     * Returns the result's test name
     *
     * @return Result test name string
     * @see SCFResult#getTest()
     */
    public String getTest() {
        return checkForEmptyAndReturn(result.getTest());
    }

    /**
     * Returns the result of the result
     *
     * @return Result mark string
     * @see SCFResult#getMark()
     */
    public String getMark() {
        return checkForEmptyAndReturn(result.getMark());
    }

    /**
     * Returns the amount of European Credits
     *
     * @return European credit string
     * @see SCFResult#getPoints()
     */
    public String getEuropeanCredits() {
        // Points are printed as they are, so zero is shown rather than replaced by "-".
        return "" + result.getPoints();
    }

    /**
     * Returns "yes" or "no", depending on whether the result is sufficient
     *
     * @return Sufficient string
     * @see SCFResult#isSufficient()
     */
    public String getSufficient() {
        if (result.isSufficient()) {
            return resources.getString(R.string.general_yes);
        } else {
            return resources.getString(R.string.general_no);
        }
    }

    /**
     * Returns the result's weight
     *
     * @return Result's weight string
     * @see SCFResult#getWeight()
     */
    public String getTestWeight() {
        // A weight of 0 shows "-". The int cast drops any fraction, so 33.7 would show as 33.
        if (result.getWeight() != 0) {
            return "" + (int) result.getWeight();
        } else {
            return "-";
        }
    }

    /**
     * Returns the day on which the test took place
     *
     * @return Test date string
     * @see SCFResult#getTestDate()
     */
    public String getTestDate() {
        // A parse failure prints the stack trace and shows an empty string, not the "-" used for
        // other missing values.
        try {
            return SCFDateTimePrinter.timeStampConverter(result.getTestDate(), "dd-MM-yyyy");
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the day on which the result was last changed
     *
     * @return Test mutation date string
     * @see SCFResult#getMutationDate()
     */
    public String getMutationDate() {
        try {
            return SCFDateTimePrinter.timeStampConverter(result.getMutationDate(), "dd-MM-yyyy");
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the names of the teacher/admin who was the test invitee
     *
     * @return Name string
     * @see SCFResult#getInvitees()
     */
    public String getLecturers() {
        // The invitees array must not be null. An empty array gives "-".
        return isNotEmptyAndReturnString(result.getInvitees());
    }

    /**
     * Returns the amount of people who attended the test
     *
     * @return Amount string
     * @see SCFResult#getTotalParticipants()
     */
    public String getTotalParticipants() {
        // The count is printed as it is, including zero.
        return "" + result.getTotalParticipants();
    }

    /**
     * Returns the amount of tries for a course
     *
     * @return Attempts string
     * @see SCFResult#getAttempts()
     */
    public String getAttempts() {
        return checkForEmptyAndReturn(result.getAttempts());
    }

}
