package com.tordanor.android.core.data;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of the rewind request: the url to play, the url that continues it and the second it starts from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RewindResponseDataItem {

    private String playUrl;
    private String continueUrl;
    @Nullable
    private Long fromSec;

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getContinueUrl() {
        return continueUrl;
    }

    public void setContinueUrl(String continueUrl) {
        this.continueUrl = continueUrl;
    }

    @Nullable
    public Long getFromSec() {
        return fromSec;
    }

    public void setFromSec(@Nullable Long fromSec) {
        this.fromSec = fromSec;
    }
}
