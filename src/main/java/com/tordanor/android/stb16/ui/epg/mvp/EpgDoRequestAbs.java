/*
 * Maps a page number to a slice of the adapter's channels and requests that slice with programmes
 * for the stored time window; setAdapter must run before doRequest.
 */
package com.tordanor.android.stb16.ui.epg.mvp;

import android.annotation.SuppressLint;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.network.RequestEngine;

import java.util.HashSet;
import java.util.Map;

public abstract class EpgDoRequestAbs implements EpgDoRequest {

    private long start;
    private long end;
    @SuppressLint("UseSparseArrays")
    private HashSet<TVChannel> forRequest = new HashSet<>();
    private ChannelsAdapter channelsAdapter;

    @Override
    public void setAdapter(ChannelsAdapter channelsAdapter) {
        this.channelsAdapter = channelsAdapter;
    }

    @Override
    public void setDates(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public Map<Integer, TVChannel> doRequest(AppTordanor app, int page, int itemsOnPageCount) {
        // Example: page 2 with 20 items per page gives from 40 and to 60, and the loop below also
        // stops at the adapter's item count.
        int from = page * itemsOnPageCount;
        int to = from + itemsOnPageCount;

        if (from < 0) {
            from = 0;
        }

        // The set is reused between calls, so it is cleared and only this page's channels are
        // sent.
        forRequest.clear();
        for (int i = from; i < to && i < channelsAdapter.getItemCount(); i++) {
            TVChannel tvChannel = channelsAdapter.getChannelByAdapterPosition(i);
            if (tvChannel != null) {
                forRequest.add(tvChannel);
            }
        }

        // Returns null without a network call when the page held no channels, such as a page past
        // the adapter's end.
        return forRequest.size() > 0 ?
                RequestEngine.getInstance(app).getChannelsMapWithProgrammes(forRequest, start, end, getOnResponseListener())
                : null;
    }
}
