/*
 * Fetches one page of channels with their programmes for a time window and, when asked, the
 * library records of those channels. The adapter, the window from setDates and the records flag
 * must be set before doRequest is called. doRequest picks the page's channels from the adapter
 * into a shared set, asks the request engine for their programmes, and then loadRecords reuses the
 * same set to build the records filter. That set is an instance field cleared at each call, so
 * concurrent calls on one instance would share it.
 */
package com.tordanor.android.core.mvp.epg;

import android.annotation.SuppressLint;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseResponseData;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.recordsfilters.BaseFilterEntity;
import com.tordanor.android.core.data.recordsfilters.BaseTimeFilterEntity;
import com.tordanor.android.core.data.recordsfilters.FilterRequest;
import com.tordanor.android.core.network.LibraryFilterReqKt;
import com.tordanor.android.core.network.LibraryRequestOperator;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.TordanorServerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class EpgDoRequestAbs implements EpgDoRequest {
    /**
     * Only one request of this size is made, at offset 0, so at most 500 records are loaded for a
     * page.
     */
    private static final int MAX_RECORDS_ON_PAGE = 500;

    /**
     * Window bounds in milliseconds; loadRecords converts them to seconds for the filter.
     */
    private long start;
    private long end;
    @SuppressLint("UseSparseArrays")
    private HashSet<TVChannel> forRequest = new HashSet<>();
    private ChannelsAdapter channelsAdapter;
    private boolean recordsNeeded;

    @Override
    public void setAdapter(ChannelsAdapter channelsAdapter) {
        this.channelsAdapter = channelsAdapter;
    }

    @Override
    public void setDates(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public void setRecordsNeeded(boolean recordsNeeded) {
        this.recordsNeeded = recordsNeeded;
    }

    @Override
    public ChannelContainer doRequest(AppTordanor app, int page, int itemsOnPageCount) throws IOException, TordanorServerException {
        // Example: page 2 with 20 items gives from 40 and to 60, and the loop also stops at the
        // adapter's item count.
        int from = page * itemsOnPageCount;
        int to = from + itemsOnPageCount;

        // Only from is clamped: page -1 with 20 items gives from -20 and to 0, so from becomes 0,
        // no position is read and the method returns null.
        if (from < 0) {
            from = 0;
        }

        // Clearing drops the previous page's channels, which loadRecords would otherwise include.
        forRequest.clear();
        for (int i = from; i < to && i < channelsAdapter.getItemCount(); i++) {
            TVChannel tvChannel = channelsAdapter.getChannelByAdapterPosition(i);
            // Positions that have no channel are skipped.
            if (tvChannel != null) {
                forRequest.add(tvChannel);
            }
        }

        // The caller gets null, not an empty container, when the page has no channels, for example
        // a page past the end of the list.
        if (forRequest.isEmpty()) {
            return null;
        }

        Map<Integer, TVChannel> channelsMap =
                RequestEngine.getInstance(app).getChannelsMapWithProgrammes(forRequest, start, end, getOnResponseListener());
        // Records are asked for only after programmes arrive; a null map ends the page with null.
        if (channelsMap == null) {
            return null;
        }
        // loadRecords reads forRequest, so it runs here before any later doRequest clears the set.
        return recordsNeeded ? new ChannelContainer(channelsMap, loadRecords(app))
                : new ChannelContainer(channelsMap);
    }

    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<LibraryRecord>> loadRecords(AppTordanor app) {
        Map<Integer, List<LibraryRecord>> recordsMap = new HashMap<>();
        List<Integer> channelIds = new ArrayList<>();
        for (TVChannel tvChannel : forRequest) {
            // Ids are narrowed from long to int to match the Integer keys of the maps in
            // ChannelContainer.
            channelIds.add((int) tvChannel.getId());
        }
        // The filter takes seconds, for example a start of 90,000 ms becomes 90 s, and the start
        // bound is compared with greater than or equal.
        BaseTimeFilterEntity startTimeFilter = new BaseTimeFilterEntity(TimeUnit.MILLISECONDS.toSeconds(start),
                LibraryRequestOperator.GTE.getParamValue());
        // The end bound uses less than or equal, so a record stopping exactly at end is included.
        BaseTimeFilterEntity stopTimeFilter = new BaseTimeFilterEntity(TimeUnit.MILLISECONDS.toSeconds(end),
                LibraryRequestOperator.LTE.getParamValue());
        BaseFilterEntity filterEntity = new BaseFilterEntity(channelIds, startTimeFilter, stopTimeFilter,
                null, null, null, null, null);
        // Asks for offset 0 and at most MAX_RECORDS_ON_PAGE records, with the sort parameter built
        // from two null arguments.
        FilterRequest filterRequest = new FilterRequest(0, MAX_RECORDS_ON_PAGE,
                LibraryFilterReqKt.createSortParamForLibraryFilterRequest(null, null), filterEntity);

        Content<LibraryRecord> content = null;
        // A null response, a null payload or a caught exception all leave content null, and the
        // method then returns an empty map.
        try {
            BaseResponseData<Content<LibraryRecord>> response = RequestEngine.getInstance(app).getLibraryRecords(filterRequest, getOnResponseListener());
            content = response != null ? response.getPayload() : null;
        } catch (IOException | TordanorServerException e) {
            // the programmes are shown without the records
            e.printStackTrace();
        }
        if (content != null && content.getContent() != null) {
            for (LibraryRecord record : content.getContent()) {
                // Records with no channel cannot be keyed by channel id and are dropped.
                if (record.getChannel() == null) {
                    continue;
                }
                int channelId = (int) record.getChannel().getId();
                // A channel's list is created with its first record, so channels without records
                // have no key at all rather than an empty list.
                List<LibraryRecord> channelRecords = recordsMap.get(channelId);
                if (channelRecords == null) {
                    channelRecords = new ArrayList<>();
                    recordsMap.put(channelId, channelRecords);
                }
                channelRecords.add(record);
            }
        }
        return recordsMap;
    }
}
