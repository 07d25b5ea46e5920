/*
 * Represents a recorded library item with its recording window, status, added time and channel,
 * and carries it between Android components as a Parcel. Type and statistics type start as Record
 * and CATCHUP, and the status is read from JSON through a custom deserializer. Equality combines
 * the base entity check with start, stop and the channel's id.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.tordanor.android.core.network.deserializators.LibraryStatusDeserialize;

public class LibraryRecord extends BaseNamedEntity implements MediaObject, Comparable<LibraryRecord>, Parcelable {
    private MediaType type = MediaType.Record;
    private MediaStatisticsType statisticsType = MediaStatisticsType.CATCHUP;
    @JsonDeserialize(using = LibraryStatusDeserialize.class)
    private LibraryRecordStatus status;
    private long start;
    private long stop;
    private long addedTime;
    @Nullable
    private Integer lastRetryTime;
    private TVChannel channel;

    public LibraryRecord() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them after the base fields: status,
     * start, stop, type, statistics type, channel. Each enum arrives as its ordinal, with -1
     * meaning null, so -1 gives a null status and 2 gives values()[2].
     */
    protected LibraryRecord(Parcel in) {
        super(in);
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : LibraryRecordStatus.values()[tmpStatus];
        this.start = in.readLong();
        this.stop = in.readLong();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : MediaType.values()[tmpType];
        int tmpStatisticsType = in.readInt();
        this.statisticsType = tmpStatisticsType == -1 ? null : MediaStatisticsType.values()[tmpStatisticsType];
        this.channel = in.readParcelable(TVChannel.class.getClassLoader());
    }

    public TVChannel getChannel() {
        return channel;
    }

    public void setChannel(TVChannel channel) {
        this.channel = channel;
    }

    /**
     * Uses the base entity id as the media id.
     */
    @Override
    public long getMediaId() {
        return getId();
    }

    @Nullable
    @Override
    public MediaStatisticsType getMediaStatisticType() {
        return statisticsType;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isLiveRewind() {
        return false;
    }

    @NonNull
    @Override
    public MediaType getMediaType() {
        return type;
    }

    /**
     * Reports every pair as equal, so a stable sort such as Collections.sort leaves records in
     * their incoming order.
     */
    @Override
    public int compareTo(@NonNull LibraryRecord o) {
        return 0;
    }

    public LibraryRecordStatus getStatus() {
        return status;
    }

    public void setStatus(LibraryRecordStatus statusLibrary) {
        this.status = statusLibrary;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getStop() {
        return stop;
    }

    public void setStop(long stop) {
        this.stop = stop;
    }

    public long getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    @Nullable
    public Integer getLastRetryTime() {
        return lastRetryTime;
    }

    public void setLastRetryTime(@Nullable Integer lastRetryTime) {
        this.lastRetryTime = lastRetryTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change to the field order here must be mirrored in the Parcel constructor, since parcels
     * carry no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeLong(this.start);
        dest.writeLong(this.stop);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.statisticsType == null ? -1 : this.statisticsType.ordinal());
        dest.writeParcelable(this.channel, flags);
    }

    public static final Parcelable.Creator<LibraryRecord> CREATOR = new Parcelable.Creator<LibraryRecord>() {
        @Override
        public LibraryRecord createFromParcel(Parcel source) {
            return new LibraryRecord(source);
        }

        @Override
        public LibraryRecord[] newArray(int size) {
            return new LibraryRecord[size];
        }
    };

    /**
     * Two records match only if the base entity matches and they share start, stop and channel id,
     * and both records need a channel for the id comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        LibraryRecord that = (LibraryRecord) o;
        return start == that.start &&
                stop == that.stop &&
                channel.getId() == that.channel.getId();
    }

    /**
     * Sums 31*start, 31*stop and the channel's hash in long arithmetic, then truncates to int;
     * with start 10, stop 20 and channel hash 5 this gives 310 + 620 + 5 = 935.
     */
    @Override
    public int hashCode() {
        return (int) ((31 * start) + (31 * stop) + channel.hashCode());
    }
}
