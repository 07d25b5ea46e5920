/*
 * Holds one provider announcement. Jackson fills it through the empty constructor and the setters,
 * ignoring unknown JSON fields, and it travels between components as a Parcelable.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A message of the provider (GET api/device/announcements/, the login payload, the terms of acceptance).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Announcement implements Parcelable {

    private long id;
    private String title;
    private String message;

    public Announcement() {
    }

    /**
     * Reads id, title and message in the order writeToParcel writes them, so the two must change
     * together.
     */
    protected Announcement(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.message = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null title or message round-trips as null through writeString and readString.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.message);
    }

    /**
     * Used by Android to rebuild announcements, or arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Announcement> CREATOR = new Parcelable.Creator<Announcement>() {
        @Override
        public Announcement createFromParcel(Parcel source) {
            return new Announcement(source);
        }

        @Override
        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };
}
