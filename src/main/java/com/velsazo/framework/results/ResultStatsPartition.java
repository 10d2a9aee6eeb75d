/*
 * Holds ten participant counts, one per grade, and Gson fills them from a JSON object whose keys
 * run from "0.5" to "9.5". Each key maps to one int field through its SerializedName annotation,
 * and the getters and setters pass those counts through unchanged.
 */
package com.velsazo.framework.results;

import com.google.gson.annotations.SerializedName;

/**
 * Number of participants per grade.
 */
public class ResultStatsPartition
{
    /**
     * Gson reads the key "0.5" into grades1, and each next key, one higher, fills the next field,
     * up to "9.5" into grades10. A key missing from the JSON leaves its field at the int default
     * of 0. Parsing depends only on the annotation strings, so a field can be renamed freely, but
     * a changed JSON key needs a changed annotation.
     */
    @SerializedName("0.5")
    private int grades1;


    @SerializedName("1.5")
    private int grades2;


    @SerializedName("2.5")
    private int grades3;


    @SerializedName("3.5")
    private int grades4;


    @SerializedName("4.5")
    private int grades5;


    @SerializedName("5.5")
    private int grades6;


    @SerializedName("6.5")
    private int grades7;


    @SerializedName("7.5")
    private int grades8;


    @SerializedName("8.5")
    private int grades9;


    @SerializedName("9.5")
    private int grades10;


    /* Getters and setters */

    public int getGrades1()
    {
        return grades1;
    }

    public void setGrades1(int grades1)
    {
        this.grades1 = grades1;
    }

    public int getGrades2()
    {
        return grades2;
    }

    public void setGrades2(int grades2)
    {
        this.grades2 = grades2;
    }

    public int getGrades3()
    {
        return grades3;
    }

    public void setGrades3(int grades3)
    {
        this.grades3 = grades3;
    }

    public int getGrades4()
    {
        return grades4;
    }

    public void setGrades4(int grades4)
    {
        this.grades4 = grades4;
    }

    public int getGrades5()
    {
        return grades5;
    }

    public void setGrades5(int grades5)
    {
        this.grades5 = grades5;
    }

    public int getGrades6()
    {
        return grades6;
    }

    public void setGrades6(int grades6)
    {
        this.grades6 = grades6;
    }

    public int getGrades7()
    {
        return grades7;
    }

    public void setGrades7(int grades7)
    {
        this.grades7 = grades7;
    }

    public int getGrades8()
    {
        return grades8;
    }

    public void setGrades8(int grades8)
    {
        this.grades8 = grades8;
    }

    public int getGrades9()
    {
        return grades9;
    }

    public void setGrades9(int grades9)
    {
        this.grades9 = grades9;
    }

    public int getGrades10()
    {
        return grades10;
    }

    public void setGrades10(int grades10)
    {
        this.grades10 = grades10;
    }
}
