/*
 * Carries two version strings, a minimum version and a store version, read by Gson from the JSON
 * keys "minimum" and "store" and passed between Android components as a Parcelable. isEmpty
 * reports whether both strings are empty.
 */
package com.velsazo.framework.forcedupdate;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SCFAppVersion implements Parcelable {
    @SerializedName("minimum")
    @Expose
    private String minimumVersion;
    @SerializedName("store")
    @Expose
    private String storeVersion;

    public SCFAppVersion() {}

    /**
     * Arguments come store first and minimum second, the reverse of the field declaration order.
     */
    public SCFAppVersion(String storeVersion, String minimumVersion) {
        this.storeVersion = storeVersion;
        this.minimumVersion = minimumVersion;
    }

    public String getStoreVersion() {
        return storeVersion;
    }

    public void setStoreVersion(String storeVersion) {
        this.storeVersion = storeVersion;
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public void setMinimumVersion(String minimumVersion) {
        this.minimumVersion = minimumVersion;
    }

    /**
     * Both fields must be non-null here. The result is true only when both are empty, so one empty
     * and one set gives false.
     */
    public boolean isEmpty() {
        return minimumVersion.isEmpty() && storeVersion.isEmpty();
    }

    protected SCFAppVersion(Parcel in) {
        storeVersion = in.readString();
        minimumVersion = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The store version goes first and the minimum second, matching the reads in the Parcel
        // constructor.
        dest.writeString(storeVersion);
        dest.writeString(minimumVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCFAppVersion> CREATOR = new Creator<SCFAppVersion>() {
        @Override
        public SCFAppVersion createFromParcel(Parcel in) {
            return new SCFAppVersion(in);
        }

        @Override
        public SCFAppVersion[] newArray(int size) {
            return new SCFAppVersion[size];
        }
    };
}
