/*
 * Extends a VOD with playback progress: the constructor copies a plain Vod's data into the
 * subclass, and the two extra fields record where playback stopped and when.
 */
package com.tordanor.android.core.db.vods;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tordanor.android.core.data.Vod;

import java.util.Date;

/**
 * A VOD as the data base keeps it: the VOD's data, where the user stopped watching it and when.
 */
public class DBVodModel extends Vod {

    /**
     * Stays 0 until setLatestPosition is called.
     */
    private long latestPosition;
    @Nullable
    private Date lastWatched;

    /**
     * Copies each listed field through its setter, so the new object shares the values the getters
     * return rather than holding a reference to the source Vod.
     */
    public DBVodModel(@NonNull Vod vod) {
        setId(vod.getId());
        setName(vod.getName());
        setImageUrl(vod.getImageUrl());
        setDescription(vod.getDescription());
        setDirectors(vod.getDirectors());
        setStars(vod.getStars());
        setYear(vod.getYear());
        setResolution(vod.getResolution());
        setAgeRatings(vod.getAgeRatings());
        setLength(vod.getLength());
        setPrice(vod.getPrice());
        setEnabled(vod.isEnabled());
        setViews(vod.getViews());
        setTrailersEnabled(vod.isTrailersEnabled());
        setNetworks(vod.getNetworks());
        setWatched(vod.isWatched());
    }

    public long getLatestPosition() {
        return latestPosition;
    }

    public void setLatestPosition(long latestPosition) {
        this.latestPosition = latestPosition;
    }

    @Nullable
    public Date getLastWatched() {
        return lastWatched;
    }

    public void setLastWatched(@Nullable Date lastWatched) {
        this.lastWatched = lastWatched;
    }
}
