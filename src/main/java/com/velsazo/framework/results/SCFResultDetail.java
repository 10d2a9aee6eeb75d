/*
 * Plain data holder for the result details of one course or class: a list of key-value pairs for
 * the distribution, the participant total, the mean and a top20 value, with getters, setters and
 * one formatted view of the mean. It implements Serializable, so Java object streams can write it.
 */
package com.velsazo.framework.results;

import com.velsazo.framework.timetable.SCFKeyValue;
import com.velsazo.framework.utils.SCFUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Result details of a course/class: the average result, participants and distribution of grades.
 */
public class SCFResultDetail implements Serializable
{

    /**
     * Partition per result
     */
    private ArrayList<SCFKeyValue> distribution;

    /**
     * Statistics
     */
    private int totalParticipants;
    private float mean; // Snitcijfer
    private float top20;

    /*
        Getters and Setters
     */

    public float getMean()
    {
        return mean;
    }

    /**
     * A rounded average grade
     */
    public String getMeanString()
    {
        // Formats mean through SCFUtils.roundToSingleDecimal and leaves the stored float
        // untouched, so getMean still returns full precision.
        return SCFUtils.roundToSingleDecimal(mean);
    }

    public void setMean(float mean)
    {
        this.mean = mean;
    }

    public float getTop20()
    {
        return top20;
    }

    public void setTop20(float top20)
    {
        this.top20 = top20;
    }

    public int getTotalParticipants()
    {
        return totalParticipants;
    }

    public void setTotalParticipants(int totalParticipants)
    {
        this.totalParticipants = totalParticipants;
    }

    public ArrayList<SCFKeyValue> getDistribution()
    {
        return distribution;
    }

    public void setDistribution(ArrayList<SCFKeyValue> distribution)
    {
        this.distribution = distribution;
    }
}
