/*
 * Declares the info panel model: playing, view, language and speed states, the channel guide with
 * catch-ups and a shared selection index, tracks, and progress-bar offsets. TVChannelInfoState
 * implements it by keeping the modes itself and passing guide data to TVChannelInfoData.
 */
package com.tordanor.android.stb.ui.tv.channelinfo.model;

import android.support.annotation.Nullable;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.ProgrammeTime;
import com.tordanor.android.core.data.ProgrammeType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;

import java.util.HashMap;
import java.util.List;

public interface TVChannelInfoModel {

    TVChannelInfoState.PlayingState getPlayingState();

    void playVideo();

    void pauseVideo();

    TVChannel getChannel();

    void setChannel(TVChannel channel);

    void setProgrammes(List<Programme> programmeList);

    Programme getProgrammeNow();

    Programme getProgrammeNext();

    Programme getProgrammeSecond();

    /**
     * Indices below getCatchUpCount address catch-ups and higher ones address shown programmes. In
     * the implementation an out-of-range index gives null.
     */
    ProgrammeType getProgrammeType(int index);

    int getCatchUpAndProgrammesCount();

    int getCatchUpCount();

    int getSelectedProgrammeIndex();

    void setSelectedProgrammeIndex(int position);

    void clearOffsetData();

    ProgrammeType getSelectedProgramme();

    TVChannelInfoState.ViewState getViewState();

    void switchToSimple();

    void switchToLiveRewind();

    void switchToSpeedMode(boolean speedMode, String speedText);

    void setTrackSelection();

    void setTrackWaitingSelection();

    TVChannelInfoState.LanguageSelectionState getLanguageSelectionState();

    void showAudioTracks();

    void showSubtitlesTracks();

    /**
     * Returns true only when the view state actually changes to live rewind; a repeat call returns
     * false.
     */
    boolean setLiveRewindInIfNeed();

    boolean setSmartCatchUpInIfNeed();

    void setTracks(HashMap<TrackType, List<Track>> tracks);

    HashMap<TrackType, List<Track>> getTracks();

    TVChannelInfoState.AnimationState getAnimationState();

    TVChannelInfoState.SpeedMode getSpeedMode();

    String getSpeedText();

    void loadingCatchUpEnd(List<CatchupHelper> catchUps);

    boolean isCatchUpExists();

    @Nullable
    ProgrammeTime onNextProgramme(long neededTimeMils);

    /**
     * Turns a player offset and duration into progress-bar values. The implementation returns one
     * reused OffsetData object.
     */
    TVChannelInfoState.OffsetData onRealOffsetChanged(long elapsedOffset, long duration);

    public boolean isFakeList();
}
