/*
 * Holds one EPG programme (title, start, stop, description), which Jackson fills from the EPG
 * answer. The same two dates serve as the ProgrammeTime start and stop and as the ChildItem begin
 * and end, all in milliseconds, with 0 for a missing date. That lets a programme be sorted by its
 * start and placed in an expandable group. It can also travel in a Parcel, where a missing date is
 * written as -1.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * A programme of the EPG (POST api/media/tv/epg gives them per channel epgId).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Programme implements ProgrammeType, ChildItem<ProgrammeTime>, Parcelable {

    private String title;
    private Date start;
    private Date stop;
    private String description;

    public Programme() {
    }

    /**
     * Reads in the order writeToParcel writes: title, start, stop, description. A -1 read back
     * becomes a null date.
     */
    protected Programme(Parcel in) {
        this.title = in.readString();
        long tmpStart = in.readLong();
        this.start = tmpStart == -1 ? null : new Date(tmpStart);
        long tmpStop = in.readLong();
        this.stop = tmpStop == -1 ? null : new Date(tmpStop);
        this.description = in.readString();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getStop() {
        return stop;
    }

    public void setStop(Date stop) {
        this.stop = stop;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public long getStartTime() {
        // A missing start gives 0, so such a programme sorts as if it began at the epoch.
        return start != null ? start.getTime() : 0;
    }

    @Override
    public long getStopTime() {
        return stop != null ? stop.getTime() : 0;
    }

    @Override
    public long getBegin() {
        return getStartTime();
    }

    @Override
    public long getEnd() {
        return getStopTime();
    }

    @Override
    public int compareTo(@NonNull ProgrammeTime another) {
        // Orders by start time alone. Two programmes with the same start compare as 0 even when
        // their titles or stop times differ, while equals also checks those.
        return Long.compare(getStartTime(), another.getStartTime());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Programme)) return false;
        Programme that = (Programme) o;
        return getStartTime() == that.getStartTime() && getStopTime() == that.getStopTime()
                && (title != null ? title.equals(that.title) : that.title == null);
    }

    @Override
    public int hashCode() {
        // Combines the title hash with each time folded to an int by xoring its high and low
        // halves. For a time of 0x100000002 ms that is 0x100000002 ^ 1 = 0x100000003, which the
        // cast turns into 3. Equal programmes share start, stop and title, so they get the same
        // hash.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (int) (getStartTime() ^ (getStartTime() >>> 32));
        result = 31 * result + (int) (getStopTime() ^ (getStopTime() >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Programme{" + title + ", " + start + " - " + stop + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeLong(start != null ? start.getTime() : -1);
        dest.writeLong(stop != null ? stop.getTime() : -1);
        dest.writeString(this.description);
    }

    public static final Parcelable.Creator<Programme> CREATOR = new Parcelable.Creator<Programme>() {
        @Override
        public Programme createFromParcel(Parcel source) {
            return new Programme(source);
        }

        @Override
        public Programme[] newArray(int size) {
            return new Programme[size];
        }
    };
}
