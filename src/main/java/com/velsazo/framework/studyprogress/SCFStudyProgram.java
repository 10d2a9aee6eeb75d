/*
 * Groups a program name with its courses and can be passed between Android components either by
 * Java serialization or as a Parcelable, where writeToParcel and the Parcel constructor must keep
 * the same order.
 */
package com.velsazo.framework.studyprogress;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class SCFStudyProgram implements Serializable, Parcelable {
    private String name;
    private ArrayList<SCFCourse> courses = new ArrayList<>();

    public SCFStudyProgram() {}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<SCFCourse> getCourses() {
        return courses;
    }

    /**
     * Copies the given courses into the existing list instead of keeping the caller's list, so
     * later changes to that list do not show here.
     */
    public void setCourses(ArrayList<SCFCourse> courses) {
        this.courses.clear();
        this.courses.addAll(courses);
    }

    protected SCFStudyProgram(Parcel in) {
        name = in.readString();
        // A leading byte of 1 marks that a course list follows; any other value leaves courses
        // null.
        if (in.readByte() == 0x01) {
            courses = new ArrayList<SCFCourse>();
            in.readList(courses, SCFCourse.class.getClassLoader());
        } else {
            courses = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        if (courses == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // SCFCourse is Serializable rather than Parcelable, so each course is written as a
            // serialized value.
            dest.writeList(courses);
        }
    }

    @SuppressWarnings("unused")
    public static final Creator<SCFStudyProgram> CREATOR = new Creator<SCFStudyProgram>() {
        @Override
        public SCFStudyProgram createFromParcel(Parcel in) {
            return new SCFStudyProgram(in);
        }

        @Override
        public SCFStudyProgram[] newArray(int size) {
            return new SCFStudyProgram[size];
        }
    };
}
