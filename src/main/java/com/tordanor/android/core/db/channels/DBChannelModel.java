/*
 * Wraps a Channel for database storage, adds watch-history fields, and converts it back into a
 * concrete channel. The full constructor copies the channel's properties through the inherited
 * setters and reduces the watch interval to one duration. getChannel rebuilds a RadioChannel or
 * TVChannel from the stored properties, so the two copy lists must be kept in step.
 */
package com.tordanor.android.core.db.channels;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.RadioChannel;
import com.tordanor.android.core.data.TVChannel;

import java.util.Date;

public class DBChannelModel extends Channel {

    public static final int LAST_UPDATE_TIME_IS_ABSENT = -1;

    /**
     * Package-private no-argument constructor; watchEnd and lastUpdate stay null and watchAllTime
     * stays 0.
     */
    DBChannelModel() {
    }

    public DBChannelModel(@NonNull Channel channel) {
        this(channel, null, null);
    }

    /**
     * Only the duration is kept from watchStart. watchAllTime is the end minus the start in
     * milliseconds: a start at 1000 and an end at 4000 gives 3000. If either date is null, it is
     * 0.
     */
    public DBChannelModel(@NonNull Channel channel, @Nullable Date watchStart, @Nullable Date watchEnd) {
        setId(channel.getId());
        setName(channel.getName());
        setEpgId(channel.getEpgId());
        setChannelNumber(channel.getChannelNumber());
        setLocked(channel.isLocked());
        setLogoUrl(channel.getLogoUrl());
        setLogo(channel.getLogo());
        setAgeRatings(channel.getAgeRatings());
        setSubscriber(channel.getSubscriber());
        setEnabled(channel.isEnabled());
        setResolution(channel.getResolution());
        setCatchups(channel.getCatchups());
        setOrderType(channel.getOrderType());
        setChannelType(channel.getChannelType());
        // Goes through setLastUpdate rather than setUpdated, so lastUpdate and the inherited
        // updated value start out equal.
        setLastUpdate(channel.getUpdated());
        setLiveRewind(channel.isLiveRewind());
        this.watchEnd = watchEnd;
        if (watchEnd != null && watchStart != null) {
            this.watchAllTime = watchEnd.getTime() - watchStart.getTime();
        } else {
            this.watchAllTime = 0;
        }
        Log.d("PIC", " logoUrl " + getLogoUrl());
    }

    public Channel getChannel() {
        Channel channel = null;
        // RADIO gives a RadioChannel, and TV or any other type gives a TVChannel. Switching on a
        // null enum type throws NullPointerException.
        switch (getChannelType()) {
            case RADIO: {
                channel = new RadioChannel();
                break;
            }
            case TV:
            default: {
                channel = new TVChannel();
                break;
            }
        }
        return fillChannel(channel);
    }

    /**
     * Mirrors the constructor's copy list in the other direction. A property copied there but not
     * here is lost on the way back out.
     */
    private Channel fillChannel(Channel channel) {
        channel.setId(getId());
        channel.setName(getName());
        channel.setEpgId(getEpgId());
        channel.setChannelNumber(getChannelNumber());
        channel.setLocked(isLocked());
        channel.setLogoUrl(getLogoUrl());
        channel.setLogo(getLogo());
        channel.setAgeRatings(getAgeRatings());
        channel.setSubscriber(getSubscriber());
        channel.setEnabled(isEnabled());
        channel.setResolution(getResolution());
        channel.setChannelType(getChannelType());
        channel.setCatchups(getCatchups());
        channel.setOrderType(getOrderType());
        channel.setUpdated(getUpdated());
        channel.setLiveRewind(isLiveRewind());
        return channel;
    }

    @Nullable
    private Date watchEnd;
    private long watchAllTime;
    private Date lastUpdate;

    @Nullable
    Date getWatchEnd() {
        return watchEnd;
    }

    void setWatchEnd(@Nullable Date watchEnd) {
        this.watchEnd = watchEnd;
    }

    public long getWatchAllTime() {
        return watchAllTime;
    }

    void setWatchAllTime(long watchAllTime) {
        this.watchAllTime = watchAllTime;
    }

    Date getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Sets lastUpdate and the inherited updated field together. Calling setUpdated alone would let
     * them differ.
     */
    void setLastUpdate(Date updated) {
        this.lastUpdate = updated;
        setUpdated(updated);
    }

    @Override
    public String toString() {
        return "DBChannelModel{" + getId() + getName() +
                "watchEnd=" + watchEnd +
                ", watchAllTime=" + watchAllTime +
                ", lastUpdate=" + lastUpdate +
                '}';
    }
}
