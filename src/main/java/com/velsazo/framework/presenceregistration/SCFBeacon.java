package com.velsazo.framework.presenceregistration;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Parcelable serves Android IPC. The annotations map the JSON field names for Gson.
 */
public class SCFBeacon implements Parcelable, Serializable {

    @Expose
    @SerializedName("uuid")
    private String Uuid;

    @Expose
    @SerializedName("major")
    private String major;

    @Expose
    @SerializedName("minor")
    private String minor;

    /**
     * Gets the UUID of this beacon
     * @return the UUID of this beacon
     */
    public String getUuid() {
        return Uuid;
    }

    /**
     * Sets UUID of this beacon
     * @param uuid the UUID of this beacon
     */
    public void setUuid(String uuid) {
        Uuid = uuid;
    }

    /**
     * gets major value of the beacon
     * @return the major value in a string type
     */
    public String getMajor() {
        return major;
    }

    /**
     * set major value of the beacon
     * @param major major value of the beacon in a string type
     */
    public void setMajor(String major) {
        this.major = major;
    }

    /**
     * gets minor value of the beacon
     * @return the minor value in a string type
     */
    public String getMinor() {
        return minor;
    }

    /**
     * set minor value of the beacon
     * @param minor minor value of the beacon in a string type
     */
    public void setMinor(String minor) {
        this.minor = minor;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: uuid, major, minor. Changing
     * either order swaps values silently.
     */
    protected SCFBeacon(Parcel in) {
        Uuid = in.readString();
        major = in.readString();
        minor = in.readString();
    }

    /**
     * Android requires this static CREATOR field to rebuild beacons from a Parcel.
     */
    public static final Creator<SCFBeacon> CREATOR = new Creator<SCFBeacon>() {
        @Override
        public SCFBeacon createFromParcel(Parcel in) {
            return new SCFBeacon(in);
        }

        @Override
        public SCFBeacon[] newArray(int size) {
            return new SCFBeacon[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor.
        dest.writeString(Uuid);
        dest.writeString(major);
        dest.writeString(minor);
    }
}
