package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of POST api/media/channels/{id}/rewind: where (seconds since the epoch) the rewound stream starts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RewindRequestChannelUrlBody {

    private long startTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
