/*
 * Defines the contract for the channel-info panel's presenter: it moves the panel between its view
 * states, feeds it a channel, programme guide, catch-up list and track map, and answers the counts
 * and selections the view asks for. It also extends the speed-mode, rewind-control and real-offset
 * listener types, so one object both drives the panel and receives playback events from the
 * player.
 */
package com.tordanor.android.stb.ui.tv.channelinfo.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.ProgrammeType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.stb.ui.tv.PlayerManagable;
import com.tordanor.android.stb.ui.tv.channelinfo.model.TVChannelInfoModel;
import com.tordanor.android.stb.ui.tv.channelinfo.model.TVChannelInfoState;
import com.tordanor.android.stb.ui.tv.channelinfo.view.RewindControlListener;

import java.util.HashMap;
import java.util.List;

public interface TVChannelInfoPresenter extends PlayerManagable.SpeedModeChangingListener, RewindControlListener, TordanorVideo.RealOffsetObserver {
    TVChannelInfoState.ViewState getViewState();


    void setNormalState(); // Simple information state

    /**
     * As with setLiveRewindInfNeed, the implementation re-renders only when the model reports that
     * its state actually changed.
     */
    void setSmartCatchUpInIfNeed();

    void setLiveRewindInfNeed();
    void setDLRState(); // rewind device in live program

    void loadEpgForChannel(@NonNull TVChannel channel);

    void loadCatchUpsForChannel(@NonNull TVChannel channel);

    void onProgrammesSet(List<Programme> programmeList);

    void onChannelSet(TVChannel channel);

    void onTracksSet(HashMap<TrackType, List<Track>> trackMap);

    HashMap<TrackType, List<Track>> getTracksMap();

    void setTrackSelection();

    void setTrackWaitingSelection(); // Only need a model state to track an enter in channel layout

    TVChannelInfoModel getChannelInfoState();
    void clearOffsetData();

    int getAudioTracksCount();

    int getSubtitleTracksCount();

    ProgrammeType getProgrammeType(int index);
    /**
     * Size of the combined list that getProgrammeType(index) is indexed against.
     */
    int getCatchUpAndProgrammesCount();


    int getCatchUpCount();

    void playChannel();

    boolean isPaused();
    boolean isAnimationFrozen();

    @Nullable
    TVChannel getChannel();


    boolean isChannelSwitchEnabled();

    void setAudioTrackSelection();

    void setSubtitlesTrackSelection();

    void selectPrevProgramme();

    void selectNextProgramme();

    /**
     * The implementation accepts indices from zero up to and including getCatchUpCount() and
     * ignores any others.
     */
    void selectProgramme(int selectedProgrammeIndex);

    //for Listeners

    void setCatchUps(List<CatchupHelper> catchUps);
}
