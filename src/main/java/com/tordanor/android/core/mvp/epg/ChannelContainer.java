/*
 * Holds one page of EPG data as two maps keyed by channel id: the channels with their programmes
 * and, when loaded, the library records of each channel. Both constructors copy the given maps
 * into their own fields, so later changes to the caller's maps do not reach the container. The
 * getters return the internal maps themselves. getAllRecords flattens the record lists into a new
 * list.
 */
package com.tordanor.android.core.mvp.epg;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;

import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.TVChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of the EPG: the channels (key: channel id) with their programmes and the library records of these channels.
 */
public class ChannelContainer {
    /**
     * A HashMap with Integer keys is used in place of a SparseArray, so the lint warning about it
     * is suppressed.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, TVChannel> channelsMap = new HashMap<>();
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, List<LibraryRecord>> recordsMap = new HashMap<>();

    public ChannelContainer(@NonNull Map<Integer, TVChannel> channelsMap) {
        this.channelsMap.putAll(channelsMap);
    }

    public ChannelContainer(@NonNull Map<Integer, TVChannel> channelsMap, @NonNull Map<Integer, List<LibraryRecord>> recordsMap) {
        this(channelsMap);
        this.recordsMap.putAll(recordsMap);
    }

    @NonNull
    public Map<Integer, TVChannel> getChannelsMap() {
        // The live internal map is returned, so a caller that edits it changes the container.
        return channelsMap;
    }

    @NonNull
    public Map<Integer, List<LibraryRecord>> getRecordsMap() {
        return recordsMap;
    }

    @NonNull
    public List<LibraryRecord> getAllRecords() {
        // The order follows the HashMap's iteration over channel ids, so records of different
        // channels come in no set order; with no records the result is an empty list, not null.
        List<LibraryRecord> allRecords = new ArrayList<>();
        for (List<LibraryRecord> channelRecords : recordsMap.values()) {
            allRecords.addAll(channelRecords);
        }
        return allRecords;
    }
}
