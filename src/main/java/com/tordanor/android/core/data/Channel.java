/*
 * Holds one channel as the server's JSON maps onto it and carries it between components as a
 * Parcelable, while also keeping its programmes for the expandable lists. allChildrenList holds
 * every loaded programme. filteredChildrenList holds those overlapping the window from
 * filterChildrenStart to filterChildrenTimeEnd, recomputed through isInside by setBounds and
 * setAllChildrenList. The programme state is neither JSON-mapped nor parcelled, so a channel
 * rebuilt from a Parcel has no programmes and zero bounds. SimpleChannelModel copies the few
 * MediaObject fields from any MediaObject.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A channel of the server (TV or radio) with its programmes (P): all that were loaded and those inside
 * the bounds last set (the expandable lists show these).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Channel<P extends ChildItem<?>> extends BaseNamedEntity implements MediaObject, ParentItem<P>, Parcelable {

    /**
     * Substituted for the {{size}} placeholder in logoUrl by getSmallLogoUrl and getBigLogoUrl.
     */
    private static final String SMALL_LOGO_SIZE = "120x90";
    private static final String BIG_LOGO_SIZE = "240x180";

    private Date updated;
    /**
     * Never null: setEpgId, which the parcel constructor also uses, turns null into an empty
     * string.
     */
    @NonNull
    private String epgId = "";
    private int channelNumber;
    private boolean locked;
    private String logoUrl;
    private String logo;
    private boolean liveRewind;
    private String language;
    private String ageRatings;
    private String othersUrl;
    private boolean timeshiftAllowed;
    private boolean catchupAllowed;
    private String customListingType;
    private String subscriber;
    private boolean enabled;
    private VodResolution resolution;
    private MediaStatisticsType channelType;
    private List<String> networkChannelLinks;
    private String catchups;
    private String platformType2Extension;
    /**
     * Starts as Default for JSON and new objects, but a parcel that carried null restores null
     * here.
     */
    private OrderType orderType = OrderType.Default;
    private List<String> urls;

    /**
     * Every loaded programme, null until set. setAllChildrenList keeps the given list object
     * itself, so a later clear in setAllChildListsCollection also empties the caller's list.
     */
    @JsonIgnore
    @Nullable
    private List<P> allChildrenList;
    /**
     * The programmes of allChildrenList that overlap the current bounds. getChildItems hands out
     * this same list object, so its contents change whenever it is refilled.
     */
    @JsonIgnore
    private List<P> filteredChildrenList = new ArrayList<>();
    /**
     * Window start, paired with filterChildrenTimeEnd. Both start at 0 and must use the units of
     * ChildItem.getBegin and getEnd.
     */
    @JsonIgnore
    private long filterChildrenStart;
    @JsonIgnore
    private long filterChildrenTimeEnd;
    /**
     * Set only through setChildItemsLoaded; filling or clearing the lists leaves it unchanged.
     */
    @JsonIgnore
    private boolean isProgrammesLoaded;

    public Channel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field
     * means changing both. Enums come back from their ordinals with -1 for null, so the writer and
     * reader must share one enum order.
     */
    protected Channel(Parcel in) {
        super(in);
        long tmpUpdated = in.readLong();
        // -1 is the sentinel writeToParcel uses for a null date.
        this.updated = tmpUpdated == -1 ? null : new Date(tmpUpdated);
        setEpgId(in.readString());
        this.channelNumber = in.readInt();
        this.locked = in.readByte() != 0;
        this.logoUrl = in.readString();
        this.logo = in.readString();
        this.liveRewind = in.readByte() != 0;
        this.language = in.readString();
        this.ageRatings = in.readString();
        this.othersUrl = in.readString();
        this.timeshiftAllowed = in.readByte() != 0;
        this.catchupAllowed = in.readByte() != 0;
        this.customListingType = in.readString();
        this.subscriber = in.readString();
        this.enabled = in.readByte() != 0;
        int tmpResolution = in.readInt();
        this.resolution = tmpResolution == -1 ? null : VodResolution.values()[tmpResolution];
        int tmpChannelType = in.readInt();
        this.channelType = tmpChannelType == -1 ? null : MediaStatisticsType.values()[tmpChannelType];
        this.networkChannelLinks = in.createStringArrayList();
        this.catchups = in.readString();
        this.platformType2Extension = in.readString();
        int tmpOrderType = in.readInt();
        // A null orderType survives parcelling as null, not as the Default the field starts with.
        this.orderType = tmpOrderType == -1 ? null : OrderType.values()[tmpOrderType];
        this.urls = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id and name go first, matching super(in) in the parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(updated != null ? updated.getTime() : -1);
        dest.writeString(this.epgId);
        dest.writeInt(this.channelNumber);
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeString(this.logoUrl);
        dest.writeString(this.logo);
        dest.writeByte((byte) (liveRewind ? 1 : 0));
        dest.writeString(this.language);
        dest.writeString(this.ageRatings);
        dest.writeString(this.othersUrl);
        dest.writeByte((byte) (timeshiftAllowed ? 1 : 0));
        dest.writeByte((byte) (catchupAllowed ? 1 : 0));
        dest.writeString(this.customListingType);
        dest.writeString(this.subscriber);
        dest.writeByte((byte) (enabled ? 1 : 0));
        // Enums are written as ordinals with -1 for null, e.g. the third constant is written as 2.
        dest.writeInt(resolution == null ? -1 : resolution.ordinal());
        dest.writeInt(channelType == null ? -1 : channelType.ordinal());
        dest.writeStringList(this.networkChannelLinks);
        dest.writeString(this.catchups);
        dest.writeString(this.platformType2Extension);
        dest.writeInt(orderType == null ? -1 : orderType.ordinal());
        dest.writeStringList(this.urls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Raw type: createFromParcel builds a Channel with no programme type bound and no programmes.
     */
    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    @NonNull
    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(@Nullable String epgId) {
        this.epgId = epgId != null ? epgId : "";
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * The logo url for lists: the server's logoUrl may hold a {{size}} placeholder, as the VOD images do.
     */
    public String getSmallLogoUrl() {
        // E.g. "logos/{{size}}/1.png" becomes "logos/120x90/1.png". A url without the placeholder
        // comes back unchanged, and a null url gives null.
        return logoUrl != null ? logoUrl.replace("{{size}}", SMALL_LOGO_SIZE) : null;
    }

    public String getBigLogoUrl() {
        // Same as getSmallLogoUrl with 240x180, e.g. "logos/{{size}}/1.png" becomes
        // "logos/240x180/1.png".
        return logoUrl != null ? logoUrl.replace("{{size}}", BIG_LOGO_SIZE) : null;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public boolean isLiveRewind() {
        return liveRewind;
    }

    public void setLiveRewind(boolean liveRewind) {
        this.liveRewind = liveRewind;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAgeRatings() {
        return ageRatings;
    }

    public void setAgeRatings(String ageRatings) {
        this.ageRatings = ageRatings;
    }

    public String getOthersUrl() {
        return othersUrl;
    }

    public void setOthersUrl(String othersUrl) {
        this.othersUrl = othersUrl;
    }

    public boolean isTimeshiftAllowed() {
        return timeshiftAllowed;
    }

    public void setTimeshiftAllowed(boolean timeshiftAllowed) {
        this.timeshiftAllowed = timeshiftAllowed;
    }

    public boolean isCatchupAllowed() {
        return catchupAllowed;
    }

    public void setCatchupAllowed(boolean catchupAllowed) {
        this.catchupAllowed = catchupAllowed;
    }

    public String getCustomListingType() {
        return customListingType;
    }

    public void setCustomListingType(String customListingType) {
        this.customListingType = customListingType;
    }

    public String getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(String subscriber) {
        this.subscriber = subscriber;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public VodResolution getResolution() {
        return resolution;
    }

    public void setResolution(VodResolution resolution) {
        this.resolution = resolution;
    }

    public MediaStatisticsType getChannelType() {
        return channelType;
    }

    public void setChannelType(MediaStatisticsType channelType) {
        this.channelType = channelType;
    }

    public List<String> getNetworkChannelLinks() {
        return networkChannelLinks;
    }

    public void setNetworkChannelLinks(List<String> networkChannelLinks) {
        this.networkChannelLinks = networkChannelLinks;
    }

    public String getCatchups() {
        return catchups;
    }

    public void setCatchups(String catchups) {
        this.catchups = catchups;
    }

    public String getPlatformType2Extension() {
        return platformType2Extension;
    }

    public void setPlatformType2Extension(String platformType2Extension) {
        this.platformType2Extension = platformType2Extension;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    /**** MediaObject ****/

    @Override
    public long getMediaId() {
        return getId();
    }

    @Override
    public MediaStatisticsType getMediaStatisticType() {
        // Falls back to TV when the server sent no channel type or a parcel carried null.
        return channelType != null ? channelType : MediaStatisticsType.TV;
    }

    @NonNull
    @Override
    public MediaType getMediaType() {
        return MediaType.Chanel;
    }

    /**** programmes ****/

    @Nullable
    public List<P> getAllChildrenList() {
        return allChildrenList;
    }

    public void setAllChildrenList(@Nullable List<P> allChildrenList) {
        // Keeps the list reference and refilters with the current bounds, so getChildItems
        // reflects it at once; null empties the filtered list.
        this.allChildrenList = allChildrenList;
        filteredChildrenListFill();
    }

    public void setAllChildListsCollection(@Nullable Collection<? extends List<P>> collection) {
        // Reuses the existing list, which may be the one passed to setAllChildrenList, and appends
        // the collection's lists in iteration order. The filtered list is not refilled here, so
        // getChildItems keeps its old items until setBounds or setAllChildrenList runs.
        if (allChildrenList != null) {
            allChildrenList.clear();
        } else {
            allChildrenList = new ArrayList<>();
        }
        if (collection != null) {
            for (List<P> child : collection) {
                allChildrenList.addAll(child);
            }
        }
    }

    // return true if set
    public boolean setFilteredChildrenList(List<P> childrenList, long filterChildrenStart, long filterChildrenTimeEnd) {
        // Accepts the list only if no full list is known or every item is in it, judged by the
        // items' equals; on false nothing changes. The bounds are stored as given without checking
        // the items against them. An empty list passes and clears the filtered list. Items are
        // copied in, so later changes to childrenList don't show here.
        if (allChildrenList == null || allChildrenList.containsAll(childrenList)) {
            filteredChildrenList.clear();
            filteredChildrenList.addAll(childrenList);
            this.filterChildrenStart = filterChildrenStart;
            this.filterChildrenTimeEnd = filterChildrenTimeEnd;
            return true;
        }
        return false;
    }

    public boolean isChildItemsLoaded() {
        return isProgrammesLoaded;
    }

    public void setChildItemsLoaded(boolean programmesLoaded) {
        isProgrammesLoaded = programmesLoaded;
    }

    /**
     * Counts all loaded programmes, not only those in the bounds; 0 when none were set.
     */
    public int getChildItemsCount() {
        return allChildrenList != null ? allChildrenList.size() : 0;
    }

    /**
     * Uses the same overlap rule as the filtered list but for any window, leaving the stored
     * bounds and the filtered list alone.
     */
    public int getChildItemsCount(long startTime, long stopTime) {
        int count = 0;
        if (allChildrenList != null) {
            for (P programme : allChildrenList) {
                if (isInside(programme, startTime, stopTime)) {
                    count++;
                }
            }
        }
        return count;
    }

    public long getFilterChildrenStart() {
        return filterChildrenStart;
    }

    public long getFilterChildrenTimeEnd() {
        return filterChildrenTimeEnd;
    }

    @Override
    public List<P> getChildItems() {
        // Returns the live internal list, not a copy; setBounds and setAllChildrenList clear and
        // refill it.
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
        // An end below the start gives an empty filtered list.
        filteredChildrenListFill();
    }

    private void filteredChildrenListFill() {
        // Cleared first so a refill never keeps items from the previous window.
        filteredChildrenList.clear();
        // An inverted window or no loaded programmes leaves the list empty; start equal to end is
        // a valid one-instant window.
        if (filterChildrenTimeEnd >= filterChildrenStart && allChildrenList != null) {
            for (P programme : allChildrenList) {
                if (isInside(programme, filterChildrenStart, filterChildrenTimeEnd)) {
                    filteredChildrenList.add(programme);
                }
            }
        }
    }

    private static boolean isInside(ChildItem<?> programme, long start, long end) {
        // Overlap test with inclusive ends: a programme counts if it begins inside the window,
        // ends inside it, or spans it. For window 100–200, the programmes 150–250, 50–150, 50–250
        // and 200–300 are in, while 20–90 and 210–300 are out. A null programme is out.
        return programme != null && ((programme.getBegin() >= start && programme.getBegin() <= end)
                || (programme.getEnd() <= end && programme.getEnd() >= start)
                || (programme.getBegin() <= start && programme.getEnd() >= end));
    }

    /**
     * The few channel fields the player and the screens keep of the current channel.
     */
    public static class SimpleChannelModel implements MediaObject, Parcelable {

        private long id;
        private String name;
        /**
         * Starts as TV, but a parcel that carried null restores null.
         */
        private MediaStatisticsType mediaStatisticsType = MediaStatisticsType.TV;
        private boolean locked;
        private boolean liveRewind;

        public SimpleChannelModel() {
        }

        public SimpleChannelModel(@Nullable MediaObject mediaObject) {
            // A null mediaObject leaves every field at its default.
            updateData(mediaObject);
        }

        /**
         * Reads in writeToParcel's order: id, name, type ordinal (-1 for null), locked,
         * liveRewind.
         */
        protected SimpleChannelModel(Parcel in) {
            this.id = in.readLong();
            this.name = in.readString();
            int tmpType = in.readInt();
            this.mediaStatisticsType = tmpType == -1 ? null : MediaStatisticsType.values()[tmpType];
            this.locked = in.readByte() != 0;
            this.liveRewind = in.readByte() != 0;
        }

        /**
         * Copies from any MediaObject, not only a Channel, and a null argument keeps the previous
         * values. getMediaType stays Chanel whatever the source's own type is.
         */
        public void updateData(@Nullable MediaObject mediaObject) {
            if (mediaObject != null) {
                this.id = mediaObject.getMediaId();
                this.name = mediaObject.getName();
                this.mediaStatisticsType = mediaObject.getMediaStatisticType();
                this.locked = mediaObject.isLocked();
                this.liveRewind = mediaObject.isLiveRewind();
            }
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        @Override
        public long getMediaId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public MediaStatisticsType getMediaStatisticType() {
            return mediaStatisticsType;
        }

        public void setMediaStatisticType(MediaStatisticsType mediaStatisticsType) {
            this.mediaStatisticsType = mediaStatisticsType;
        }

        @NonNull
        @Override
        public MediaType getMediaType() {
            return MediaType.Chanel;
        }

        @Override
        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        @Override
        public boolean isLiveRewind() {
            return liveRewind;
        }

        public void setLiveRewind(boolean liveRewind) {
            this.liveRewind = liveRewind;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.name);
            dest.writeInt(mediaStatisticsType == null ? -1 : mediaStatisticsType.ordinal());
            dest.writeByte((byte) (locked ? 1 : 0));
            dest.writeByte((byte) (liveRewind ? 1 : 0));
        }

        public static final Parcelable.Creator<SimpleChannelModel> CREATOR = new Parcelable.Creator<SimpleChannelModel>() {
            @Override
            public SimpleChannelModel createFromParcel(Parcel source) {
                return new SimpleChannelModel(source);
            }

            @Override
            public SimpleChannelModel[] newArray(int size) {
                return new SimpleChannelModel[size];
            }
        };
    }
}
