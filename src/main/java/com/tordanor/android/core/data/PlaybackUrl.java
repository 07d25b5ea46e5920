/*
 * Holds one playback URL read from JSON; other keys in the response are ignored, and a missing key
 * leaves it null.
 */
package com.tordanor.android.core.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaybackUrl {

    private String playbackUrl;

    public PlaybackUrl() {
    }

    public String getPlaybackUrl() {
        return playbackUrl;
    }

    public void setPlaybackUrl(String playbackUrl) {
        this.playbackUrl = playbackUrl;
    }
}
