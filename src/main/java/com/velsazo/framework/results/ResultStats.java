package com.velsazo.framework.results;

import com.google.gson.annotations.SerializedName;

/**
 * The results of a course/class: the average result, participants and distributions of grades.
 */
public class ResultStats
{
    /**
     * Number of participants
     */
    private int participants;

    /**
     * Number of participants who've passed this course/class.
     */
    private int sufficients;

    /**
     * The average result
     */
    @SerializedName("average_result")
    private double averageResult;

    /**
     * The partition of participants per grade, e.g. how many got a 3
     */
    @SerializedName("result_partition")
    private ResultStatsPartition resultPartition;


    /*
        Getter And Setters
     */

    public int getParticipants()
    {
        // Gson sets this from the JSON "participants" key. A missing key leaves 0.
        return participants;
    }

    public void setParticipants(int participants)
    {
        this.participants = participants;
    }

    public int getSufficients()
    {
        return sufficients;
    }

    public void setSufficients(int sufficients)
    {
        this.sufficients = sufficients;
    }

    /**
     * Filled from "average_result". A missing key leaves 0.0, which looks the same as a real zero
     * average.
     */
    public double getAverageResult()
    {
        return averageResult;
    }

    public void setAverageResult(double averageResult)
    {
        this.averageResult = averageResult;
    }

    /**
     * Null when the JSON has no "result_partition" object, because Gson leaves absent fields
     * unset.
     */
    public ResultStatsPartition getResultPartition()
    {
        return resultPartition;
    }

    public void setResultPartition(ResultStatsPartition resultPartition)
    {
        this.resultPartition = resultPartition;
    }
}
