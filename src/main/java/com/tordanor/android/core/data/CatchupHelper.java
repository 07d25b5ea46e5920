/*
 * One catch-up programme: id, name, video URL, start and end dates, channel and catch-up ids, plus
 * a recording state shown to the user. The state is derived from an attached LibraryRecord each
 * time getCatchUpHelperRecordsState runs and is cached in a field. Without a record, the last
 * stored value is returned: ABSENT, or REQUEST_FOR_RECORD after onRecordSaveRequest. The object
 * arrives from JSON through Jackson, moves between Android components through Parcel, and is
 * stored as a string through Gson. Ordering rests on the start date, and equality and hashing rest
 * on the id.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.Gson;
import com.tordanor.android.core.mvp.library.LibraryUtilsCoreKt;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatchupHelper implements ProgrammeType, Parcelable, MediaObject, ChildItem<ProgrammeTime> {
    private long id;
    private String name;
    private String videoUrl;
    /**
     * Jackson reads and writes these dates as text at minute precision; the pattern has no seconds
     * or zone.
     */
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm", shape = JsonFormat.Shape.STRING)
    private Date startDate;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm", shape = JsonFormat.Shape.STRING)
    private Date endDate;
    private long channelId;
    private int catchUpId;

    /**
     * Not read from JSON and not written to the Parcel, so it is zero in an unparcelled copy.
     */
    @JsonIgnore
    private long catchUpLastRefreshingTime;

    /**
     * Not parcelled: an unparcelled copy has no record and keeps only the state ordinal written
     * beside it.
     */
    @JsonIgnore
    @Nullable
    private LibraryRecord libraryRecord;
    @JsonIgnore
    private CatchUpHelperRecordsState catchUpHelperRecordsState = CatchUpHelperRecordsState.ABSENT;

    public CatchupHelper() {
    }

    public CatchupHelper(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.videoUrl = in.readString();
        long tmpStartDate = in.readLong();
        // -1 is the marker writeToParcel uses for a null date.
        this.startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        this.endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        this.channelId = in.readLong();
        this.catchUpId = in.readInt();
        int tmpStatisticsType = in.readInt();
        // The state travels as its ordinal, so the constant order must match on both sides; -1
        // stands for null.
        this.catchUpHelperRecordsState = tmpStatisticsType == -1 ? null : CatchUpHelperRecordsState.values()[tmpStatisticsType];
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Each call maps the record's status to a state and stores it in catchUpHelperRecordsState. A
     * status not listed leaves the previous value in place.
     */
    public CatchUpHelperRecordsState getCatchUpHelperRecordsState() {

        if (libraryRecord != null) {
            switch (libraryRecord.getStatus()) {
                case RETRY:
                    // The library helper decides whether a retry is shown; if not, the record
                    // appears as pending.
                    if (LibraryUtilsCoreKt.isRetryStatusNeededToShow(libraryRecord)) {
                        catchUpHelperRecordsState = CatchUpHelperRecordsState.RECORD_RETRY_STATE;
                    } else {
                        catchUpHelperRecordsState = CatchUpHelperRecordsState.RECORD_PENDING_STATE;
                    }
                    break;
                case ERROR:
                    catchUpHelperRecordsState = CatchUpHelperRecordsState.RECORD_ERROR_STATE;
                    break;
                case SCHEDULED:
                    // The record's stop time is in seconds and is converted to milliseconds first,
                    // so a stop of 1,000 becomes 1,000,000 ms. Once that time has passed, a
                    // still-scheduled recording is shown as pending.
                    if (LibraryUtilsCoreKt.isCurrentTimeMoreThanProgrammTimeEnd(TimeUnit.SECONDS.toMillis(libraryRecord.getStop()))) {
                        catchUpHelperRecordsState = CatchUpHelperRecordsState.RECORD_PENDING_STATE;
                    } else {
                        catchUpHelperRecordsState = CatchUpHelperRecordsState.RECORD_SCHEDULED_STATE;
                    }
                    break;
                case PENDING:
                    catchUpHelperRecordsState = CatchUpHelperRecordsState.RECORD_PENDING_STATE;
                    break;
                case READY:
                    catchUpHelperRecordsState = CatchUpHelperRecordsState.RECORD_READY_STATE;
                    break;
                default:
                    break;
            }
        }

        return catchUpHelperRecordsState;
    }

    /**
     * Marks a request only when no record is attached; with a record, the state comes from the
     * record instead.
     */
    public void onRecordSaveRequest() {
        if (libraryRecord == null) {
            catchUpHelperRecordsState = CatchUpHelperRecordsState.REQUEST_FOR_RECORD;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public int getCatchUpId() {
        return catchUpId;
    }

    public void setCatchUpId(int catchUpId) {
        this.catchUpId = catchUpId;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public long getCatchUpLastRefreshingTime() {
        return catchUpLastRefreshingTime;
    }

    public void setCatchUpLastRefreshingTime(long catchUpLastRefreshingTime) {
        this.catchUpLastRefreshingTime = catchUpLastRefreshingTime;
    }

    @Override
    public int compareTo(@NonNull ProgrammeTime another) {
        // Orders by start time in milliseconds, giving a negative result when this programme
        // starts earlier.
        return (int) (getStartTime() - another.getStartTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.videoUrl);
        // Field order here must match the Parcel constructor; null dates and a null state are
        // written as -1.
        dest.writeLong(startDate != null ? startDate.getTime() : -1);
        dest.writeLong(endDate != null ? endDate.getTime() : -1);
        dest.writeLong(this.channelId);
        dest.writeInt(this.catchUpId);
        dest.writeInt(catchUpHelperRecordsState == null ? -1 : catchUpHelperRecordsState.ordinal());
    }

    /**
     * Gson does not apply the Jackson annotations, so the record state, the refresh time and, when
     * set, the library record go into the output. create reverses it.
     */
    public String customSerialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static CatchupHelper create(String serializedData) {
        Gson gson = new Gson();
        return gson.fromJson(serializedData, CatchupHelper.class);
    }

    public static final Parcelable.Creator<CatchupHelper> CREATOR = new Parcelable.Creator<CatchupHelper>() {
        @Override
        public CatchupHelper createFromParcel(Parcel source) {
            return new CatchupHelper(source);
        }

        @Override
        public CatchupHelper[] newArray(int size) {
            return new CatchupHelper[size];
        }
    };

    public enum CatchUpHelperRecordsState {
        ABSENT,
        REQUEST_FOR_RECORD,
        RECORD_PENDING_STATE,
        RECORD_RETRY_STATE,
        RECORD_READY_STATE,
        RECORD_ERROR_STATE,
        RECORD_SCHEDULED_STATE
    }

    @Override
    public int hashCode() {
        // Hash and equality both use only the id, so two helpers with the same id match in sets
        // and in containsAll checks.
        return (int) getId();
    }

    @Override
    public boolean equals(Object o) {
        // An object of any other type compares as unequal.
        return o instanceof CatchupHelper ? (this.getId() == ((CatchupHelper) o).getId()) : super.equals(o);
    }

    @Nullable
    public LibraryRecord getLibraryRecord() {
        return libraryRecord;
    }

    public void setLibraryRecord(@Nullable LibraryRecord libraryRecord) {
        this.libraryRecord = libraryRecord;

        // Clearing the record resets the state to ABSENT. A new non-null record takes effect on
        // the next getCatchUpHelperRecordsState call.
        if (libraryRecord == null) {
            catchUpHelperRecordsState = CatchUpHelperRecordsState.ABSENT;
        }
    }

    @Override
    public long getMediaId() {
        return getId();
    }

    @Override
    public MediaStatisticsType getMediaStatisticType() {
        return MediaStatisticsType.CATCHUP;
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
        return MediaType.Catchup;
    }

    @Override
    public long getBegin() {
        // Requires startDate to be set. The result is epoch milliseconds, which getStartTime and
        // compareTo also use.
        return startDate.getTime();
    }

    @Override
    public long getEnd() {
        return endDate.getTime();
    }

    @Override
    public long getStartTime() {
        return getBegin();
    }

    @Override
    public long getStopTime() {
        return getEnd();
    }

    @Override
    public String getTitle() {
        return getName();
    }
}
