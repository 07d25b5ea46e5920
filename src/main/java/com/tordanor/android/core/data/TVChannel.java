/*
 * Specialises the generic channel for TV programmes, reporting TV as both its statistics type and
 * its channel type and relying on the base class for parceling. getCopy builds a separate
 * TVChannel field by field, so a caller can add to or remove from the copy's programme list, or
 * change its update date, without touching the source.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TVChannel extends Channel<Programme> implements Parcelable {

    public TVChannel() {
    }

    /**
     * Fixed to TV regardless of the instance's stored fields.
     */
    @Override
    public MediaStatisticsType getMediaStatisticType() {
        return MediaStatisticsType.TV;
    }

    @Override
    public MediaStatisticsType getChannelType() {
        return MediaStatisticsType.TV;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adds no fields of its own, so the base class alone decides what is written here and read
     * back by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected TVChannel(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TVChannel> CREATOR = new Parcelable.Creator<TVChannel>() {
        @Override
        public TVChannel createFromParcel(Parcel source) {
            return new TVChannel(source);
        }

        @Override
        public TVChannel[] newArray(int size) {
            return new TVChannel[size];
        }
    };

    /**
     * Returns null for a null source. Otherwise the update date and the programme list are copied
     * into new objects, while the list's Programme elements are the same instances as in the
     * source, so editing one programme shows through both channels.
     */
    public static TVChannel getCopy(TVChannel sourceTVChannel) {
        TVChannel copyTvChannel = null;
        if (sourceTVChannel != null) {
            copyTvChannel = new TVChannel();
            copyTvChannel.setId(sourceTVChannel.getId());
            copyTvChannel.setName(sourceTVChannel.getName());
            Date updateDate = sourceTVChannel.getUpdated();
            if (updateDate != null) {
                copyTvChannel.setUpdated(new Date(updateDate.getTime()));
            }
            copyTvChannel.setEpgId(sourceTVChannel.getEpgId());
            copyTvChannel.setChannelNumber(sourceTVChannel.getChannelNumber());
            copyTvChannel.setLocked(sourceTVChannel.isLocked());
            copyTvChannel.setLogoUrl(sourceTVChannel.getLogoUrl());
            copyTvChannel.setLogo(sourceTVChannel.getLogo());
            copyTvChannel.setLiveRewind(sourceTVChannel.isLiveRewind());
            copyTvChannel.setLanguage(sourceTVChannel.getLanguage());
            copyTvChannel.setAgeRatings(sourceTVChannel.getAgeRatings());
            copyTvChannel.setOthersUrl(sourceTVChannel.getOthersUrl());
            copyTvChannel.setTimeshiftAllowed(sourceTVChannel.isTimeshiftAllowed());
            copyTvChannel.setCatchupAllowed(sourceTVChannel.isCatchupAllowed());
            copyTvChannel.setCustomListingType(sourceTVChannel.getCustomListingType());
            copyTvChannel.setSubscriber(sourceTVChannel.getSubscriber());
            copyTvChannel.setEnabled(sourceTVChannel.isEnabled());
            copyTvChannel.setResolution(sourceTVChannel.getResolution());
            // The channel type is copied as read, which this class reports as TV.
            copyTvChannel.setChannelType(sourceTVChannel.getChannelType());
            copyTvChannel.setNetworkChannelLinks(sourceTVChannel.getNetworkChannelLinks());
            copyTvChannel.setCatchups(sourceTVChannel.getCatchups());
            copyTvChannel.setPlatformType2Extension(sourceTVChannel.getPlatformType2Extension());
            copyTvChannel.setOrderType(sourceTVChannel.getOrderType());
            copyTvChannel.setUrls(sourceTVChannel.getUrls());

            copyTvChannel.setChildItemsLoaded(sourceTVChannel.isChildItemsLoaded());
            List<Programme> list = sourceTVChannel.getAllChildrenList();
            // A null list stays null rather than becoming empty.
            copyTvChannel.setAllChildrenList(list != null ? new ArrayList<>(list) : null);
            // Carries over the filter window, reading its start and end from the source.
            copyTvChannel.setBounds(sourceTVChannel.getFilterChildrenStart(), sourceTVChannel.getFilterChildrenTimeEnd());
        }
        return copyTvChannel;
    }
}
