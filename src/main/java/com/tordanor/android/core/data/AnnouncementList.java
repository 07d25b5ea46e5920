/*
 * Holds a nullable list of announcements plus a string-to-string token map, read from JSON by
 * Jackson with unknown properties ignored and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must stay in step: first the typed list, then a token
 * count, then that many key/value string pairs.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnouncementList implements Parcelable {

    @Nullable
    private List<Announcement> announcements;
    private Map<String, String> tokens;

    @Nullable
    public List<Announcement> getAnnouncements() {
        return announcements;
    }

    public void setAnnouncements(@Nullable List<Announcement> announcements) {
        this.announcements = announcements;
    }

    public Map<String, String> getTokens() {
        return tokens;
    }

    public void setTokens(Map<String, String> tokens) {
        this.tokens = tokens;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records a null list as a marker, so createTypedArrayList gives null back
        // rather than an empty list.
        dest.writeTypedList(this.announcements);
        if (this.tokens == null) {
            // A null map is written as count 0, so after a round trip tokens is an empty HashMap,
            // not null.
            dest.writeInt(0);
            return;
        }
        dest.writeInt(this.tokens.size());
        for (Map.Entry<String, String> entry : this.tokens.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public AnnouncementList() {
    }

    protected AnnouncementList(Parcel in) {
        this.announcements = in.createTypedArrayList(Announcement.CREATOR);
        int tokensSize = in.readInt();
        // Sized by the count read above; with count 0 the loop is skipped and the map stays empty.
        this.tokens = new HashMap<String, String>(tokensSize);
        for (int i = 0; i < tokensSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.tokens.put(key, value);
        }
    }

    public static final Parcelable.Creator<AnnouncementList> CREATOR = new Parcelable.Creator<AnnouncementList>() {
        @Override
        public AnnouncementList createFromParcel(Parcel source) {
            return new AnnouncementList(source);
        }

        @Override
        public AnnouncementList[] newArray(int size) {
            return new AnnouncementList[size];
        }
    };
}
