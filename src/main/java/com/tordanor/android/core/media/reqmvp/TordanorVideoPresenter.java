/*
 * Declares what a video view needs from its presenter. It builds playback request URLs for
 * on-demand items, trailers, recordings, live channels and catch-up. It also drives time-shifted
 * playback of a live channel: rewind, fast-forward, a chosen rewind count, jumping to the
 * programme start and pause. bind attaches the view, announcement presenter and app, and unbind
 * detaches them.
 */
package com.tordanor.android.core.media.reqmvp;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.ProgrammeTime;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenter;

public interface TordanorVideoPresenter {

    String loadVodUrl(MediaObject item);

    String loadTrailerUrl(MediaObject item);

    void loadCatchUpUrl(Context context, MediaObject item);

    String loadRecordUrl(MediaObject item);

    String loadChannelUrl(MediaObject item);

    /**
     * Same as the one-argument form, but also takes the programme whose start and stop times bound
     * rewinding; null is accepted.
     */
    String loadChannelUrl(MediaObject item, @Nullable ProgrammeTime programmeTime);

    void setCountRewindCurrentChannel(int count);

    int getCountRewindCurrentChannel();

    void setCurrentProgrammeTime(@Nullable ProgrammeTime programmeTime);

    void resetCurrentProgrammeTime();

    void rewindStream();

    void fastForwardStream();

    void dlrStream(int countSelectedMinuts);

    void rewindToBeginProgramme();

    boolean isProgrammeStarted();

    void onDetachedFromWindow();

    /**
     * Returns the current playing offset paired with the maximum rewind length.
     */
    Pair<Long, Long> checkProgrammePlayingPositionState();

    void pause();

    void startRewindPlay();

    void onLockedChannel();

    void bind(TordanorVideoView tordanorVideoView, AnnouncePresenter announcePresenter, AppTordanor appTordanor);

    void setAnnouncePresenter(AnnouncePresenter announcePresenter);

    void unbind();
}
