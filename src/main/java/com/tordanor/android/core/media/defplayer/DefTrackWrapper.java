/*
 * Adapts a platform MediaPlayer.TrackInfo to the app's Track interface, so the built-in player's
 * tracks can be listed and marked like any other Track. The constructor fixes the type and caption
 * once. The language is read from the wrapped info on every call, and the selected flag lives only
 * here and starts false.
 */
package com.tordanor.android.core.media.defplayer;

import android.media.MediaPlayer;

import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;

public class DefTrackWrapper implements Track {
    private MediaPlayer.TrackInfo trackInfo;
    private String caption;
    private TrackType trackType;
    private boolean selected;

    DefTrackWrapper(MediaPlayer.TrackInfo trackInfo) {
        this.trackInfo = trackInfo;
        // Audio, video and subtitle types map to AUDIO, VIDEO and TEXT; every other platform track
        // type becomes UNSUPPORTED.
        switch (trackInfo.getTrackType()) {
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                trackType = TrackType.AUDIO;
                break;
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                trackType = TrackType.VIDEO;
                break;
            case MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
                trackType = TrackType.TEXT;
                break;
            default:
                trackType = TrackType.UNSUPPORTED;
                break;
        }

        // A track with a null language gets the caption "Undefined"; otherwise the caption is the
        // language as read at construction.
        if (getLanguage() == null) {
            caption = "Undefined";
        } else {
            caption = getLanguage();
        }
    }

    public MediaPlayer.TrackInfo getTrackInfo() {
        return trackInfo;
    }

    @Override
    public String getLanguage() {
        return trackInfo.getLanguage();
    }

    @Override
    public String getCaption() {
        return caption;
    }

    @Override
    public TrackType getTrackType() {
        return trackType;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.selected = isSelected;
    }
}
