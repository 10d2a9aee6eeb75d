/*
 * Holds an exam status as an integer code and a name, filled by Gson from the JSON keys "code" and
 * "name". It is handed between Android components either as a Parcelable or through Java
 * serialization.
 */
package com.velsazo.framework.examregistration;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SCFExamStatus implements Serializable, Parcelable {

    @SerializedName("code")
    @Expose
    private int code;

    @SerializedName("name")
    @Expose
    private String name;

    public SCFExamStatus() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads fields in the order writeToParcel writes them; both code and name are restored from a
     * Parcel.
     */
    protected SCFExamStatus(Parcel in) {
        code = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes code before name, and the Parcel constructor reads them in that same order, so
        // reordering only one side would swap or corrupt the restored values.
        dest.writeInt(code);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to size typed arrays.
     */
    public static final Creator<SCFExamStatus> CREATOR = new Creator<SCFExamStatus>() {
        @Override
        public SCFExamStatus createFromParcel(Parcel in) {
            return new SCFExamStatus(in);
        }

        @Override
        public SCFExamStatus[] newArray(int size) {
            return new SCFExamStatus[size];
        }
    };
}
