/*
 * Request body that Jackson writes for the EPG query: a from date and a to date, kept as strings
 * in whatever form the caller sets, and the epg ids of the wanted channels.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of POST api/media/tv/epg: the period and the epg ids of the channels whose programmes are wanted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ForEpg {

    private String fromDate;
    private String toDate;
    /**
     * Starts empty, so ids can be added through getChannelEpgIds without calling the setter first.
     */
    private List<String> channelEpgIds = new ArrayList<>();

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public List<String> getChannelEpgIds() {
        return channelEpgIds;
    }

    public void setChannelEpgIds(List<String> channelEpgIds) {
        this.channelEpgIds = channelEpgIds;
    }
}
