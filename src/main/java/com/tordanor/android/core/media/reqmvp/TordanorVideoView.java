/*
 * Callbacks through which the url request presenter hands the video view playback and rewind urls,
 * rewind offsets and errors, and through which it asks about the player's state and the next
 * programme.
 */
package com.tordanor.android.core.media.reqmvp;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.data.ProgrammeTime;

import retrofit2.Response;

public interface TordanorVideoView {

    void onURLCallBackSuccess(@Nullable PlaybackUrl playbackUrl);

    void onURLRewindCallBackSuccess(@Nullable String url);

    void onURLCallBackSuccessRunInUI(String url);

    void onURLCallBackErrorRunInUI();

    void setRealRewindTimeOffset(long currentOffset, long fullLength);

    boolean isPlayerPrepared();

    void defaultFailureSituationHandle(@Nullable Throwable t, Response response);

    void setDLRControlVisible(boolean show);

    void onGetOutFromStartRewindBound(long chanelId);

    @Nullable
    ProgrammeTime onNextProgram(long limitTsMils);
}
