/*
 * Jackson model of one catch-up programme with its id, name, start and end; unknown fields are
 * ignored.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A programme of a catch-up as GET api/v3/channels/tv/{channelId}/catchups/{catchupId}/programmes gives it (times in seconds).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatchUpProgramme {

    private long id;
    private String name;
    /**
     * Seconds, not milliseconds, so multiply by 1000 before comparing with Date values; both times
     * are 0 when the JSON omits them.
     */
    private long startSec;
    private long endSec;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartSec() {
        return startSec;
    }

    public void setStartSec(long startSec) {
        this.startSec = startSec;
    }

    public long getEndSec() {
        return endSec;
    }

    public void setEndSec(long endSec) {
        this.endSec = endSec;
    }
}
