/*
 * One watch record sent to the statistics endpoint: the media id, its MediaStatisticsType, and the
 * start and end of the viewing. Jackson uses the no-argument constructor and the setters; the
 * four-argument constructor sets all fields at once.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A watch statistic sent with POST api/v2/stats: which media (id and type) was played from when to when (seconds).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Stat {

    private long id;
    private MediaStatisticsType type;
    private long start;
    private long end;

    public Stat() {
    }

    /**
     * Stores start and end in seconds as given; it doesn't check that end comes after start.
     */
    public Stat(long id, MediaStatisticsType type, long start, long end) {
        this.id = id;
        this.type = type;
        this.start = start;
        this.end = end;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public MediaStatisticsType getType() {
        return type;
    }

    public void setType(MediaStatisticsType type) {
        this.type = type;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
