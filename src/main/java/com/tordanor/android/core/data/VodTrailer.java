/*
 * Wraps a VOD as a playable trailer. The constructor copies the VOD's data into this Vod and marks
 * it MediaType.Trailer, while keeping the VOD itself for getVod. One message shared by all
 * trailers replaces the description when trailers are disabled. In the Parcel, the wrapped VOD
 * comes after the inherited fields.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The trailer of a VOD: played as a media object of its own (MediaType.Trailer) with the data of its VOD.
 */
public class VodTrailer extends Vod implements Parcelable {

    /**
     * Static, so the one text set by setTrailerAbsentTextInfo is used by every trailer; null keeps
     * the VOD's own description.
     */
    @Nullable
    private static String trailerAbsentTextInfo;

    private Vod vod;

    /**
     * Copies field by field through the setters; any Vod field not listed here stays at its
     * default on the trailer.
     */
    public VodTrailer(@NonNull Vod vod) {
        this.vod = vod;
        setId(vod.getId());
        setName(vod.getName());
        setDescription(vod.getDescription());
        setDirectors(vod.getDirectors());
        setStars(vod.getStars());
        setYear(vod.getYear());
        setResolution(vod.getResolution());
        setAgeRatings(vod.getAgeRatings());
        setLength(vod.getLength());
        setPrice(vod.getPrice());
        setImageUrl(vod.getImageUrl());
        setEnabled(vod.isEnabled());
        setViews(vod.getViews());
        setTrailersEnabled(vod.isTrailersEnabled());
        setNetworks(vod.getNetworks());
        setWatched(vod.isWatched());
        setAdded(vod.getAdded());
        setOrderType(vod.getOrderType());
        setMediaStatisticType(vod.getMediaStatisticType());
        setMediaType(MediaType.Trailer);
    }

    protected VodTrailer(Parcel in) {
        super(in);
        // Read after the inherited fields, in the same order writeToParcel writes them.
        this.vod = in.readParcelable(Vod.class.getClassLoader());
    }

    public Vod getVod() {
        return vod;
    }

    /**
     * The text shown as the trailer's description when the VOD has no trailer.
     */
    public static void setTrailerAbsentTextInfo(@Nullable String trailerAbsentText) {
        trailerAbsentTextInfo = trailerAbsentText;
    }

    @Override
    public String getDescription() {
        // With trailers disabled and the text set, the text is returned. With trailers enabled, or
        // with no text set, the copied description is returned.
        if (!isTrailersEnabled() && trailerAbsentTextInfo != null) {
            return trailerAbsentTextInfo;
        }
        return super.getDescription();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.vod, flags);
    }

    public static final Parcelable.Creator<VodTrailer> CREATOR = new Parcelable.Creator<VodTrailer>() {
        @Override
        public VodTrailer createFromParcel(Parcel source) {
            return new VodTrailer(source);
        }

        @Override
        public VodTrailer[] newArray(int size) {
            return new VodTrailer[size];
        }
    };
}
