/*
 * Carries a student's progress summary for one exam program as twelve text fields, set one by one
 * through setters or rebuilt from a Parcel. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, and CREATOR hands incoming parcels to that constructor. Point
 * totals and the average result are kept as strings; nothing here parses or checks them.
 */
package com.velsazo.framework.studyprogress;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SCFStudyProgress implements Serializable, Parcelable {
    private String examProgram;
    private String status;
    private String name;
    private String description;
    private String study;
    private String longName;
    /**
     * Minimum points, points and the average are held as text, so any arithmetic on them needs
     * parsing by the caller.
     */
    private String minimumPoints;
    private String points;
    private String pointsOther;
    private String averageResult;
    private String completedProgram;
    private String specialization;

    public SCFStudyProgress() {}

    /**
     * The accessor name says Examen while the field is examProgram; both refer to the same value.
     */
    public String getExamenProgram() {
        return examProgram;
    }

    public void setExamenProgram(String examProgram) {
        this.examProgram = examProgram;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Reads and writes the field named study, not one called studyProgram.
     */
    public String getStudyProgram() {
        return study;
    }

    public void setStudyProgram(String study) {
        this.study = study;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getMinimumPoints() {
        return minimumPoints;
    }

    public void setMinimumPoints(String minimumPoints) {
        this.minimumPoints = minimumPoints;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getPointsOther() {
        return pointsOther;
    }

    public void setPointsOther(String pointsOther) {
        this.pointsOther = pointsOther;
    }

    public String getAverageResult() {
        return averageResult;
    }

    public void setAverageResult(String averageResult) {
        this.averageResult = averageResult;
    }

    public String getCompletedProgram() {
        return completedProgram;
    }

    public void setCompletedProgram(String completedProgram) {
        this.completedProgram = completedProgram;
    }

    public String getSpecialization() {
        return specialization;
    }

    public void setSpecialization(String specialization) {
        this.specialization = specialization;
    }

    /**
     * Each readString must match the position of the matching writeString in writeToParcel;
     * swapping two lines on either side silently moves values into the wrong fields, for example
     * status would land in name.
     */
    protected SCFStudyProgress(Parcel in) {
        examProgram = in.readString();
        status = in.readString();
        name = in.readString();
        description = in.readString();
        study = in.readString();
        longName = in.readString();
        minimumPoints = in.readString();
        points = in.readString();
        pointsOther = in.readString();
        averageResult = in.readString();
        completedProgram = in.readString();
        specialization = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, so unset fields survive the round trip as null.
        dest.writeString(examProgram);
        dest.writeString(status);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(study);
        dest.writeString(longName);
        dest.writeString(minimumPoints);
        dest.writeString(points);
        dest.writeString(pointsOther);
        dest.writeString(averageResult);
        dest.writeString(completedProgram);
        dest.writeString(specialization);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android uses this static field to rebuild instances from a parcel; it only delegates to the
     * Parcel constructor and allocates arrays.
     */
    public static final Creator<SCFStudyProgress> CREATOR = new Creator<SCFStudyProgress>() {
        @Override
        public SCFStudyProgress createFromParcel(Parcel in) {
            return new SCFStudyProgress(in);
        }

        @Override
        public SCFStudyProgress[] newArray(int size) {
            return new SCFStudyProgress[size];
        }
    };

    @Override
    public String toString() {
        // Lists all twelve fields in declaration order; a null field prints as the text null
        // inside the quotes.
        return "SCFStudyProgress{" +
                "examProgram='" + examProgram + '\'' +
                ", status='" + status + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", study='" + study + '\'' +
                ", longName='" + longName + '\'' +
                ", minimumPoints='" + minimumPoints + '\'' +
                ", points='" + points + '\'' +
                ", pointsOther='" + pointsOther + '\'' +
                ", averageResult='" + averageResult + '\'' +
                ", completedProgram='" + completedProgram + '\'' +
                ", specialization='" + specialization + '\'' +
                '}';
    }
}
