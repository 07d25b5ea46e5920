/*
 * A Channel of Programme items that reports RADIO both as its statistics type and as its channel
 * type. Parsing ignores unknown fields, and its Parcel form is exactly the one Channel writes and
 * reads, with nothing of its own added.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RadioChannel extends Channel<Programme> implements Parcelable {

    public RadioChannel() {
    }

    protected RadioChannel(Parcel in) {
        super(in);
    }

    @Override
    public MediaStatisticsType getMediaStatisticType() {
        return MediaStatisticsType.RADIO;
    }

    @Override
    public MediaStatisticsType getChannelType() {
        return MediaStatisticsType.RADIO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adds no fields, so the constructor that takes a Parcel can read everything back through
     * super alone.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<RadioChannel> CREATOR = new Parcelable.Creator<RadioChannel>() {
        @Override
        public RadioChannel createFromParcel(Parcel source) {
            return new RadioChannel(source);
        }

        @Override
        public RadioChannel[] newArray(int size) {
            return new RadioChannel[size];
        }
    };
}
