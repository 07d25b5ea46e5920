/*
 * Declares the calls the video widget uses to drive whichever player backs it: playback control
 * with seeking in milliseconds, position and duration queries, the current media, track selection
 * by type, and two state checks.
 */
package com.tordanor.android.core.media;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;

/**
 * A player TordanorVideo plays with (ExoPlayer or the default android one).
 */
public interface PlayerView {

    long getPlayBackPosition();

    long getMediaDuration();

    void play(@Nullable String url);

    void setUrl(@Nullable String url);

    void play();

    void pause();

    void stop();

    void start();

    void seekTo(int milliSeconds);

    boolean isPlaying();

    void setMedia(MediaObject media);

    MediaObject getMedia();

    void clearTrackSelection(TrackType type);

    void selectTrack(Track track);

    boolean isChannel();

    boolean isDefPlayerPrepared();
}
