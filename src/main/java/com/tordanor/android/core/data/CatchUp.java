/*
 * A catch-up entry for one channel that keeps its programmes (CatchupHelper items) in two lists: a
 * full list flattened from several lists, and a filtered list of those overlapping a time window.
 * setBounds stores the window and rebuilds the filtered list from the full list.
 * setFilteredChildrenList instead accepts a list computed elsewhere, as long as every item is
 * already in the full list. getChildItems and getItemCount expose only the filtered list to the
 * ParentItem contract. Only the channel fields, sort order and schedule type travel through a
 * Parcel, so the lists, window and loaded flag start empty or zero on the receiving side.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.tordanor.android.core.network.deserializators.CatchUpScheduleTypeDeserialize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CatchUp extends BaseEntity implements ParentItem<CatchupHelper> {

    @JsonIgnore
    @Nullable
    private List<CatchupHelper> allChildrenList;

    @JsonIgnore
    private long filterChildrenStart;
    @JsonIgnore
    private long filterChildrenTimeEnd;

    @JsonIgnore
    private boolean isProgrammesLoaded;

    /**
     * Defaults to HOURLY when the JSON lacks the field; when it is present, the custom
     * deserializer maps it.
     */
    @JsonDeserialize(using = CatchUpScheduleTypeDeserialize.class)
    private CatchUpScheduleType scheduleType = CatchUpScheduleType.HOURLY;

    /**
     * Initialised here so it is never null, including in instances built from a Parcel.
     */
    @JsonIgnore
    private List<CatchupHelper> filteredChildrenList = new ArrayList<>();

    /**
     * channel comes from JSON, while tvChannel is excluded from JSON and is set only through
     * setTVChannel.
     */
    private TVChannel channel;

    @JsonIgnore
    private TVChannel tvChannel;

    private int sortOrder;

    CatchUp() {
        super();
    }

    private CatchUp(Parcel in) {
        super(in);
        this.channel = in.readParcelable(TVChannel.class.getClassLoader());
        this.tvChannel = in.readParcelable(TVChannel.class.getClassLoader());
        this.sortOrder = in.readInt();
        // Read order must match writeToParcel: base fields, channel, tvChannel, sortOrder, then
        // scheduleType.
        this.scheduleType = (CatchUpScheduleType) in.readSerializable();
    }

    public Channel getSimpleCatchUpsChannel() {
        return channel;
    }

    public void setChannel(TVChannel channel) {
        this.channel = channel;
    }

    public TVChannel getTVChannel() {
        return tvChannel;
    }

    public void setTVChannel(TVChannel channel) {
        this.tvChannel = channel;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Equality is the base entity's, limited to CatchUp instances.
        return (o instanceof CatchUp) && super.equals(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.channel, flags);
        dest.writeParcelable(this.tvChannel, flags);
        dest.writeInt(this.sortOrder);
        dest.writeSerializable(this.scheduleType);
    }

    public static final Parcelable.Creator<BaseEntity> CREATOR = new Parcelable.Creator<BaseEntity>() {
        @Override
        public BaseEntity createFromParcel(Parcel source) {
            return new CatchUp(source);
        }

        @Override
        public BaseEntity[] newArray(int size) {
            return new CatchUp[size];
        }
    };

    @Nullable
    public List<CatchupHelper> getAllChildrenList() {
        return allChildrenList;
    }

    /**
     * Clears and refills the existing list instead of replacing it, so a list returned earlier by
     * getAllChildrenList sees the new contents. Child lists are flattened in the collection's
     * iteration order, and a null collection leaves an empty, non-null list. The filtered list is
     * not rebuilt here; setBounds does that.
     */
    public void setAllChildListsCollection(@Nullable Collection<? extends List<CatchupHelper>> collection) {
        if (allChildrenList != null) {
            allChildrenList.clear();
        } else {
            allChildrenList = new ArrayList<>();
        }
        if (collection != null) {
            for (List<CatchupHelper> child : collection) {
                allChildrenList.addAll(child);
            }
        }
    }

    // return true if setted
    public boolean setFilteredChildrenList(List<CatchupHelper> childrenList, long filterChildrenStart, long filterChildrenTimeEnd) {
        // With no full list yet, any list is accepted. Otherwise every item must be in the full
        // list, compared through CatchupHelper.equals, that is by id, so an empty childrenList
        // always passes.
        if (allChildrenList == null || (allChildrenList != null && allChildrenList.containsAll(childrenList))) {
            filteredChildrenList.clear();
            filteredChildrenList.addAll(childrenList);
            this.filterChildrenStart = filterChildrenStart;
            this.filterChildrenTimeEnd = filterChildrenTimeEnd;
            return true;
        }
        return false;
    }

    private void filteredProgramsListFill() {
        filteredChildrenList.clear();
        // A window whose end is before its start leaves the filtered list empty. Overlap is
        // inclusive at both ends: with a window of 100..200, a programme at 150..250 or 200..300
        // is kept, and one at 201..300 is dropped.
        if (filterChildrenTimeEnd >= filterChildrenStart && (allChildrenList != null && !allChildrenList.isEmpty())) {
            for (CatchupHelper programme : allChildrenList) {
                if (programme.getBegin() <= filterChildrenTimeEnd && programme.getEnd() >= filterChildrenStart) {
                    filteredChildrenList.add(programme);
                }
            }
        }
    }

    /**
     * Counts with the same inclusive overlap test as the filter, without changing
     * filteredChildrenList or the stored window.
     */
    public int getChildItemsCount(long startTime, long stopTime) {
        int lenghtProrammesList = 0;
        if (allChildrenList != null && !allChildrenList.isEmpty()) {
            for (ChildItem programme : allChildrenList) {
                if (programme.getBegin() <= stopTime && programme.getEnd() >= startTime) {
                    lenghtProrammesList++;
                }
            }
        }
        return lenghtProrammesList;
    }

    public int getChildItemsCount() {
        return allChildrenList != null ? allChildrenList.size() : 0;
    }

    public boolean isChildItemsLoaded() {
        return isProgrammesLoaded;
    }

    public void setChildItemsLoaded(boolean programmesLoaded) {
        isProgrammesLoaded = programmesLoaded;
    }

    public long getFilterChildrenTimeEnd() {
        return filterChildrenTimeEnd;
    }

    public long getFilterChildrenStart() {
        return filterChildrenStart;
    }

    @Override
    public List<CatchupHelper> getChildItems() {
        return filteredChildrenList;
    }

    @Override
    public int getItemCount() {
        return filteredChildrenList.size();
    }

    @Override
    public void setBounds(long start, long end) {
        filterChildrenStart = start;
        filterChildrenTimeEnd = end;
        filteredProgramsListFill();
    }

    public CatchUpScheduleType getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(CatchUpScheduleType scheduleType) {
        this.scheduleType = scheduleType;
    }

    public enum CatchUpScheduleType {
        HOURLY,
        EPG
    }
}
