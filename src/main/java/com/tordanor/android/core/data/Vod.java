/*
 * Represents one video-on-demand title as a Jackson-mapped bean that can also pass between Android
 * components as a Parcelable. Jackson fills it through setters, skipping unknown keys and mapping
 * trailerPresent onto trailersEnabled. writeToParcel and the Parcel constructor copy the same
 * fields, including the name and id held by BaseNamedEntity, in one fixed order that both must
 * share. Equality and hashing combine the base-class result with the media type, and the image
 * getters turn a templated imageUrl into concrete sizes. Both constructors start with the VOD
 * statistics and media types, which setters or the parcel can replace.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.tordanor.android.core.utils.UtilsCore;

import java.math.BigDecimal;

/**
 * Jackson identity handling is keyed on the id property. Once a Vod with a given id has been
 * written in the Category scope, later occurrences are written as the bare id, and reading
 * resolves them to the same instance.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "id", scope = Category.class)
public class Vod extends BaseNamedEntity implements Parcelable, Watchable {

    /**
     * These sizes are substituted for the {{size}} token in imageUrl by the three image getters;
     * for example, the normal getter turns .../{{size}}/p.jpg into .../235x332/p.jpg.
     */
    private static final String BIG_IMAGE_SIZE = "530x720";
    private static final String NORMAL_IMAGE_SIZE = "235x332";
    private static final String SMALL_IMAGE_SIZE = "137x193";

    private String description;
    private String directors;
    private String stars;
    private int year;
    private VodResolution resolution;
    private String ageRatings;
    private String length;
    private BigDecimal price;
    private String imageUrl;
    private boolean enabled;
    private int views;
    /**
     * The JSON key for this field is trailerPresent rather than the field name.
     */
    @JsonProperty("trailerPresent")
    private boolean trailersEnabled;
    private String networks;
    private boolean watched;
    private MediaStatisticsType mMediaStatisticsType;
    /**
     * Kept non-null because both constructors set it, the parcel restores it by name, and
     * setMediaType ignores null. hashCode relies on this.
     */
    @NonNull
    private MediaType mMediaType;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm", shape = JsonFormat.Shape.STRING)
    private String added;
    private String orderType;
    /**
     * Marked as a Jackson property and also copied through the parcel, so the expanded state
     * survives both kinds of round trip.
     */
    @JsonProperty
    private boolean expanded;

    public Vod() {
        mMediaStatisticsType = MediaStatisticsType.VOD;
        mMediaType = MediaType.VOD;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
     * read without the matching write shifts every later value.
     */
    protected Vod(Parcel in) {
        mMediaStatisticsType = MediaStatisticsType.VOD;
        mMediaType = MediaType.VOD;

        description = in.readString();
        directors = in.readString();
        stars = in.readString();
        year = in.readInt();
        int tmpResolution = in.readInt();
        // -1 marks a null resolution, and any other value is an ordinal. Writer and reader must
        // therefore share the same VodResolution constant order; an ordinal past the end throws
        // ArrayIndexOutOfBoundsException.
        resolution = tmpResolution == -1 ? null : VodResolution.values()[tmpResolution];
        ageRatings = in.readString();
        length = in.readString();
        // The BigDecimal travels through Java serialization inside the parcel, and a null price
        // comes back null.
        price = (BigDecimal) in.readSerializable();
        imageUrl = in.readString();
        enabled = in.readByte() != 0;
        views = in.readInt();
        trailersEnabled = in.readByte() != 0;
        networks = in.readString();
        // The base-class name and id follow the Vod-specific fields, matching their place in
        // writeToParcel.
        setName(in.readString());
        setId(in.readLong());
        int tmpStatisticsType = in.readInt();
        // Replaces the VOD default set above; a stored -1 brings back a null statistics type.
        mMediaStatisticsType = tmpStatisticsType == -1 ? null : MediaStatisticsType.values()[tmpStatisticsType];
        // valueOf throws IllegalArgumentException if the stored name matches no MediaType
        // constant.
        mMediaType = MediaType.valueOf(in.readString());
        watched = in.readByte() != 0;
        added = in.readString();
        orderType = in.readString();
        expanded = in.readByte() != 0;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDirectors() {
        return directors;
    }

    public void setDirectors(String directors) {
        this.directors = directors;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public VodResolution getResolution() {
        return resolution;
    }

    public void setResolution(VodResolution resolution) {
        this.resolution = resolution;
    }

    public String getAgeRatings() {
        return ageRatings;
    }

    public void setAgeRatings(String ageRatings) {
        this.ageRatings = ageRatings;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The value is passed through UtilsCore.setNullInsteadEmpty before it is stored. The image
     * getters return null whenever the stored value is null.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = UtilsCore.setNullInsteadEmpty(imageUrl);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public boolean isTrailersEnabled() {
        return trailersEnabled;
    }

    public void setTrailersEnabled(boolean trailersEnabled) {
        this.trailersEnabled = trailersEnabled;
    }

    public String getNetworks() {
        return networks;
    }

    public void setNetworks(String networks) {
        this.networks = networks;
    }

    @Override
    public boolean isWatched() {
        return watched;
    }

    @Override
    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them. Booleans go as single bytes 1
     * or 0, and nullable enums go as their ordinal or -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(directors);
        dest.writeString(stars);
        dest.writeInt(year);
        dest.writeInt(resolution == null ? -1 : resolution.ordinal());
        dest.writeString(ageRatings);
        dest.writeString(length);
        dest.writeSerializable(price);
        dest.writeString(imageUrl);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(views);
        dest.writeByte((byte) (trailersEnabled ? 1 : 0));
        dest.writeString(networks);
        dest.writeString(getName());
        dest.writeLong(getId());
        dest.writeInt(mMediaStatisticsType == null ? -1 : mMediaStatisticsType.ordinal());
        // Written by name rather than ordinal; mMediaType is kept non-null, so name() does not
        // fail here.
        dest.writeString(mMediaType.name());
        dest.writeByte((byte) (watched ? 1 : 0));
        dest.writeString(added);
        dest.writeString(orderType);
        dest.writeByte((byte) (expanded ? 1 : 0));
    }

    /**
     * Two objects are equal when they are the same reference, or when BaseNamedEntity.equals
     * accepts the other object, it is a Vod, and the media types match. Entries the base class
     * treats as equal but with different media types therefore differ.
     */
    @Override
    public boolean equals(Object object) {
        return this == object || (object != null &&
                super.equals(object)
                && object instanceof Vod
                && this.getMediaType() == ((Vod) object).getMediaType()
        );
    }

    /**
     * Adds the media type's hash to 31 times the base hash, so objects equal under equals get
     * equal hashes.
     */
    @Override
    public int hashCode() {
        return super.hashCode() * 31 + this.getMediaType().hashCode();
    }

    /**
     * The Watchable media id is the entity id inherited from the base class.
     */
    @Override
    public long getMediaId() {
        return getId();
    }

    @Override
    public MediaStatisticsType getMediaStatisticType() {
        return mMediaStatisticsType;
    }

    public void setMediaStatisticType(MediaStatisticsType mediaStatisticsType) {
        mMediaStatisticsType = mediaStatisticsType;
    }

    @Override
    public boolean isLocked() {
        // TODO: implement
        return false;
    }

    /**
     * Always false for these entries.
     */
    @Override
    public boolean isLiveRewind() {
        return false;
    }

    @NonNull
    @Override
    public MediaType getMediaType() {
        return mMediaType;
    }

    /**
     * A null argument is ignored and the previous type is kept.
     */
    public void setMediaType(@Nullable MediaType mediaType) {
        if (mediaType != null)
            this.mMediaType = mediaType;
    }

    /**
     * Android uses this to rebuild Vod objects and arrays from a Parcel; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<Vod> CREATOR = new Creator<Vod>() {
        @Override
        public Vod createFromParcel(Parcel in) {
            return new Vod(in);
        }

        @Override
        public Vod[] newArray(int size) {
            return new Vod[size];
        }
    };


    /**
     * Returns null when imageUrl is null; otherwise String.replace turns every {{size}} occurrence
     * into 137x193.
     */
    public String getSmallImageUrl() {
        return imageUrl != null ? imageUrl.replace("{{size}}", SMALL_IMAGE_SIZE) : null;
    }

    public String getNormalImageUrl() {
        // Logs the resolved URL under the IMGREP tag, then builds the same string again for the
        // return value.
        Log.d("IMGREP", " " + (imageUrl != null ? imageUrl.replace("{{size}}", NORMAL_IMAGE_SIZE) : null));
        return imageUrl != null ? imageUrl.replace("{{size}}", NORMAL_IMAGE_SIZE) : null;
    }

    /**
     * Works like the normal-size getter with 530x720, including the log line, and returns null for
     * a null imageUrl.
     */
    public String getBigImageUrl() {
        Log.d("IMGREP", " " + (imageUrl != null ? imageUrl.replace("{{size}}", BIG_IMAGE_SIZE) : null));
        return imageUrl != null ? imageUrl.replace("{{size}}", BIG_IMAGE_SIZE) : null;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
