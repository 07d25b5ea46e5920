/*
 * Keeps one TVChannelInfoState model and pushes it to the view after each change, while steering
 * playback on the shared TordanorVideo. Setting a channel triggers an EPG load, and the result
 * returns through the EPG listener field into onProgrammesSet. Catch-up results return through the
 * catch-up listener field into setCatchUps. Both rewrite the model and re-render it. Two speed
 * managers wrap the same video object and report back through onSpeedModeChange. Button handlers
 * route by view state, sending LIVEREWIND presses to the rewind driver and SMARTCARTCHUP presses
 * to the smart catch-up driver. Every other state ignores them, except pause.
 */
package com.tordanor.android.stb.ui.tv.channelinfo.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.LibraryRecord;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.ProgrammeTime;
import com.tordanor.android.core.data.ProgrammeType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.mvp.catchup.CatchUpHelpersInteractor;
import com.tordanor.android.core.mvp.catchup.CatchUpHelpersInteractorImpl;
import com.tordanor.android.core.mvp.tv.logic.TVChannelSwitchableView;
import com.tordanor.android.core.mvp.tv.mvp.EpgChannelInteractor;
import com.tordanor.android.core.mvp.tv.mvp.EpgChannelInteractorImpl;
import com.tordanor.android.stb.ui.tv.TVRewindSpeedManager;
import com.tordanor.android.stb.ui.tv.TVSmartCatchupSpeedManager;
import com.tordanor.android.stb.ui.tv.channelinfo.model.TVChannelInfoModel;
import com.tordanor.android.stb.ui.tv.channelinfo.model.TVChannelInfoState;
import com.tordanor.android.stb.ui.tv.channelinfo.view.TVChannelInfoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class TVChannelInfoPresenterImpl implements TVChannelInfoPresenter {
    // Only the most recent catch-ups are kept
    private static final int BUCKET_SIZE = 12;

    private TVChannelInfoView tvChannelInfoView;
    /**
     * getChannelInfoState hands out this same instance, so callers that change it change the
     * presenter's state directly.
     */
    private TVChannelInfoModel tvChannelInfoModel;

    /**
     * Both speed managers drive the same tordanorVideo and report mode changes back to this
     * presenter.
     */
    private TVRewindSpeedManager rewindSpeedDriver;
    private TVSmartCatchupSpeedManager smartCatchupSpeedDriver;

    private TordanorVideo tordanorVideo;
    private EpgChannelInteractor epgChannelInteractor;
    private CatchUpHelpersInteractor catchUpHelpersInteractor;

    private TVChannelSwitchableView switchableView;

    private GlobView tvView;
    private AppTordanor app;


    /**
     * The listener fields below are instance initializers, so they are assigned before this body
     * runs and the interactors never receive null listeners.
     */
    public TVChannelInfoPresenterImpl(AppTordanor app, TVChannelInfoView tvChannelInfoView, GlobView tvView, TVChannelSwitchableView channelSwitchableView, TordanorVideo tordanorVideo) {
        tvChannelInfoModel = new TVChannelInfoState();
        this.app = app;
        this.tvChannelInfoView = tvChannelInfoView;
        this.tvView = tvView;
        this.switchableView = channelSwitchableView;

        catchUpHelpersInteractor = new CatchUpHelpersInteractorImpl(catchUpsIteratorListener);
        epgChannelInteractor = new EpgChannelInteractorImpl(onEpgChannelIteratorListener);
        rewindSpeedDriver = new TVRewindSpeedManager(tordanorVideo);
        this.tordanorVideo = tordanorVideo;
        rewindSpeedDriver.setSpeedModeListener(this);
        smartCatchupSpeedDriver = new TVSmartCatchupSpeedManager(tordanorVideo);
        smartCatchupSpeedDriver.setSpeedModeListener(this);
    }

    /**
     * Every outcome ends in onProgrammesSet, which is passed null for an empty, failed or
     * unsuccessful response so the panel still re-renders.
     */
    private EpgChannelInteractor.OnLoadFinished onEpgChannelIteratorListener = new EpgChannelInteractor.OnLoadFinished() {

        @Override
        public void onEpgLoaded(Map<String, List<Programme>> programmes) {
            TVChannel channel = getChannel();
            // A result that arrives after the channel has been cleared is dropped.
            if (channel == null) return;

            // Entries are matched on the channel's EPG id, not its numeric id. If the map is
            // non-empty but no key matches, nothing is set and the model keeps its previous
            // programmes.
            if (programmes.size() > 0) {
                for (String id : programmes.keySet()) {
                    if (channel.getEpgId().equals(id)) {
                        // The list is stored on the channel first and then read back, so the model
                        // gets whatever list the channel holds.
                        channel.setAllChildrenList(programmes.get(id));
                        onProgrammesSet(channel.getAllChildrenList());
                        return;
                    }
                }
            } else {
                onEmptyResponse(channel.getId());
            }
        }

        @Override
        public void onAnnouncement() {
            if (tvView != null) tvView.getAnnouncement();
        }


        @Override
        public void onEmptyResponse(long channelId) {
            onProgrammesSet(null);
        }

        @Override
        public void onError(@Nullable Throwable ex) {
            onProgrammesSet(null);
        }


        @Override
        public void onUnsuccessful(Response response) {
            onProgrammesSet(null);
        }

    };

    /**
     * Renders first so the channel shows at once, then requests that channel's EPG; onNewEpgNeeded
     * skips the load when the channel is null.
     */
    @Override
    public void onChannelSet(TVChannel channel) {
        Log.d("Offset", "onChannelSet");
        tvChannelInfoModel.setChannel(channel);
        tvChannelInfoView.render(tvChannelInfoModel);
        onNewEpgNeeded();
    }

    @Override
    public void onProgrammesSet(List<Programme> programmeList) {
        Log.d("Offset", "onProgrammesSet " + (programmeList != null ? programmeList.size() : "null"));
        tvChannelInfoModel.setProgrammes(programmeList);
        onRewindingControlEnable(tvChannelInfoModel.getProgrammeNow());
        tvChannelInfoView.render(tvChannelInfoModel);
        if (tvChannelInfoModel.getViewState() != TVChannelInfoState.ViewState.SMARTCARTCHUP) {
            tvChannelInfoView.scrollToLastPosition();
        }
    }

    @Override
    public void setNormalState() {
        Log.d("Offset", "setNormalState");
        rewindSpeedDriver.setNormalSpeed();
        smartCatchupSpeedDriver.setNormalSpeed();
        tvChannelInfoModel.switchToSimple();
        onRewindingControlEnable(tvChannelInfoModel.getProgrammeNow());
        tordanorVideo.onSmartCatchUpModeChange(false);
        tvChannelInfoView.render(tvChannelInfoModel);
        tvChannelInfoView.scrollToLastPosition();
    }

    @Override
    public void setTrackSelection() {
        tvChannelInfoModel.setTrackSelection();
        tvChannelInfoView.render(tvChannelInfoModel);
    }

    @Override
    public void setTrackWaitingSelection() {
        tvChannelInfoModel.setTrackWaitingSelection();
    }

    /**
     * Returns true in NORMAL, or while a track list is open that has no entries. For example,
     * AUDIO_SELECTION with 0 audio tracks gives true, while with 2 tracks it gives false.
     */
    @Override
    public boolean isChannelSwitchEnabled() {
        return getViewState() == TVChannelInfoState.ViewState.NORMAL || ((getChannelInfoState().getLanguageSelectionState() == TVChannelInfoState.LanguageSelectionState.AUDIO_SELECTION && getAudioTracksCount() == 0) ||
                (getChannelInfoState().getLanguageSelectionState() == TVChannelInfoState.LanguageSelectionState.SUBTITLE_SELECTION && getSubtitleTracksCount() == 0));
    }

    @Override
    public void setAudioTrackSelection() {
        tvChannelInfoModel.showAudioTracks();
        tvChannelInfoView.render(tvChannelInfoModel);
    }

    @Override
    public void setSubtitlesTrackSelection() {
        tvChannelInfoModel.showSubtitlesTracks();
        tvChannelInfoView.render(tvChannelInfoModel);
    }

    @Override
    public void setSmartCatchUpInIfNeed() {
        // The model's call returns whether the state changed, and only then is the view redrawn.
        if (tvChannelInfoModel.setSmartCatchUpInIfNeed()) tvChannelInfoView.render(tvChannelInfoModel);
    }

    @Override
    public void setLiveRewindInfNeed() {
        if (tvChannelInfoModel.setLiveRewindInIfNeed()) tvChannelInfoView.render(tvChannelInfoModel);
    }

    @Override
    public void onRealOffsetChanged(long milsOffset, long fullValue) {
        // Offsets are rendered on their own through renderOffset, without a full render, since
        // this is called for each offset update.
        TVChannelInfoState.OffsetData offsetData = tvChannelInfoModel.onRealOffsetChanged(milsOffset, fullValue);
        tvChannelInfoView.renderOffset(offsetData);
    }

    @Nullable
    @Override
    public ProgrammeTime onNextProgram(long neededTimeMils) {
        ProgrammeTime programmeTime = tvChannelInfoModel.onNextProgramme(neededTimeMils);
        if (programmeTime != null) {
            tvChannelInfoView.refreshViewRunnable(tvChannelInfoModel);
        }
        Log.d("Offset", " onNextProgram " + programmeTime);
        return programmeTime;
    }

    @Override
    public void onGetOutFromStartRewindBound(long neededTimeMils) {

    }



    @Override
    public TVChannelInfoState.ViewState getViewState() {
        return tvChannelInfoModel.getViewState();
    }

    @Override
    public void setDLRState() {
        Log.d("Offset", "setDLRState");
        // Live rewind can be entered only from NORMAL; calls in any other state do nothing.
        if (getViewState() == TVChannelInfoState.ViewState.NORMAL) {
            tvChannelInfoModel.switchToLiveRewind();
            onRewindingControlEnable(tvChannelInfoModel.getProgrammeNow());
            tvChannelInfoView.render(tvChannelInfoModel);
        }
    }

    @Override
    public void loadEpgForChannel(@NonNull TVChannel channel) {
        epgChannelInteractor.loadEpgForChannel(app, channel);
    }

    @Override
    public void loadCatchUpsForChannel(@NonNull TVChannel channel) {
        Log.d("Offset", "loadCatchUpsForChannel");
        // Catch-ups are requested by the channel's numeric id, whereas the EPG result is matched
        // on its EPG id.
        catchUpHelpersInteractor.getCatchUpsHelpers(app, channel.getId());
    }

    @Override
    public void onTracksSet(HashMap<TrackType, List<Track>> trackMap) {
        tvChannelInfoModel.setTracks(trackMap);
        tvChannelInfoView.render(tvChannelInfoModel);
    }


    /**
     * Only the catch-up list callbacks act; the record callbacks are empty. Every failure or empty
     * response becomes setCatchUps(null).
     */
    private CatchUpHelpersInteractor.OnLoadFinished catchUpsIteratorListener = new CatchUpHelpersInteractor.OnLoadFinished() {
        @Override
        public void onSuccessStartAddRecord(BaseEntity addedRecord) {
        }

        @Override
        public void onFailAddRecord() {
        }

        @Override
        public void onAnnouncement() {
            if (tvView != null) tvView.getAnnouncement();
        }

        @Override
        public void onSuccessAddRecord(LibraryRecord record) {
        }

        @Override
        public void onRecordsLoadFinished(List<LibraryRecord> librarys, int currentPage, int pageId) {

        }

        @Override
        @Deprecated
        public void onChannelsLoadFinished(List<CatchupHelper> catchUpsHelpers, long id) {
            setCatchUps(catchUpsHelpers);
        }

        @Override
        @Deprecated
        public void onEmptyResponse(long channelId) {
            setCatchUps(null);
        }

        @Override
        public void onEmptyResponseV3(long catchUpsId) {
            setCatchUps(null);
        }

        @Override
        public void onError(@Nullable Throwable ex) {
            setCatchUps(null);
        }

        @Override
        public void onUnsuccessful(Response response) {
            setCatchUps(null);
        }

        @Override
        public void onCatchUpsHelpersLoadFinishedOfCatchUps(List<CatchupHelper> catchUpsHelpers, long id) {
            setCatchUps(catchUpsHelpers);
        }

    };



    @Override
    public void setCatchUps(@Nullable List<CatchupHelper> catchupHelpers) {
        Log.d("Offset", "setCatchUpsHelpers");

        int size = 0;
        if (catchupHelpers != null) size = catchupHelpers.size();
        if (size > BUCKET_SIZE) {
            catchupHelpers = catchupHelpers.subList(size - BUCKET_SIZE, size);
        }
        int prevSelection = -1;
        // size > 0 also guarantees catchupHelpers is non-null before indexOf is called.
        if (tvChannelInfoModel.getViewState().equals(TVChannelInfoState.ViewState.SMARTCARTCHUP) && tordanorVideo != null && size > 0) {
            MediaObject currentMedia = tordanorVideo.getMediaObject();
            if (currentMedia instanceof CatchupHelper) {
                prevSelection = catchupHelpers.indexOf(currentMedia);
            }
        }

        // The selection is restored only after the model has taken the trimmed list, so
        // prevSelection indexes the new list. The old index is passed so the view can redraw both
        // rows.
        tvChannelInfoModel.loadingCatchUpEnd(catchupHelpers);
        if (prevSelection != -1) {
            int lastSelectedPosition = tvChannelInfoModel.getSelectedProgrammeIndex();
            tvChannelInfoModel.setSelectedProgrammeIndex(prevSelection);
            tvChannelInfoView.renderSelection(tvChannelInfoModel, lastSelectedPosition);
        }
        tvChannelInfoView.render(tvChannelInfoModel);
        // The view scrolls to the end only when no playing catch-up was found, so the restored
        // selection stays in view.
        if (prevSelection == -1) {
            tvChannelInfoView.scrollToLastPosition();
        }
    }


    @Override
    public HashMap<TrackType, List<Track>> getTracksMap() {
        return tvChannelInfoModel.getTracks();
    }

    /**
     * Returns 0 when there is no track map or no list for the type.
     */
    private int getTracksCount(TrackType type) {
        int result = 0;
        HashMap<TrackType, List<Track>> trackMap = tvChannelInfoModel.getTracks();
        if (trackMap != null) {
            List<Track> audioTracks = trackMap.get(type);
            if (audioTracks != null) result = audioTracks.size();
        }
        return result;
    }

    @Override
    public int getAudioTracksCount() {
        return getTracksCount(TrackType.AUDIO);
    }

    @Override
    public int getSubtitleTracksCount() {
        // Subtitles are counted under TrackType.TEXT.
        return getTracksCount(TrackType.TEXT);
    }

    @Override
    public ProgrammeType getProgrammeType(int position) {
        return tvChannelInfoModel.getProgrammeType(position);
    }

    @Override
    public int getCatchUpAndProgrammesCount() {
        return tvChannelInfoModel.getCatchUpAndProgrammesCount();
    }


    @Override
    public int getCatchUpCount() {
        return tvChannelInfoModel.getCatchUpCount();
    }

    @Override
    public TVChannelInfoModel getChannelInfoState() {
        return tvChannelInfoModel;
    }

    @Override
    public void clearOffsetData() {
        tvChannelInfoModel.clearOffsetData();
    }


    @Override
    public void playChannel() {
        // Both speed managers reset before switching the video to the model's current channel, so
        // no rewind or catch-up speed carries over.
        rewindSpeedDriver.setNormalSpeed();
        smartCatchupSpeedDriver.setNormalSpeed();
        tordanorVideo.switchOnMediaObject(getChannel());
    }

    @Override
    public boolean isPaused() {
        return tvChannelInfoModel.getPlayingState() == TVChannelInfoState.PlayingState.PAUSED;
    }

    @Override
    public boolean isAnimationFrozen() {
        return tvChannelInfoModel.getAnimationState() == TVChannelInfoState.AnimationState.FROZEN;
    }

    @Override
    public void onSpeedModeChange(String speedText, int speedValue, boolean isLiveRewind) {
        Log.d("Offset", "onSpeedModeChange");
        tvChannelInfoModel.switchToSpeedMode(isLiveRewind, speedText);
        tvChannelInfoView.render(tvChannelInfoModel);
    }

    @Override
    public TVChannel getChannel() {
        return tvChannelInfoModel.getChannel();
    }

    @Override
    public void pressedRewindBtn() {
        // speedSwitch(false) steps the speed backwards and speedSwitch(true) steps it forwards.
        // Presses in any other view state are ignored.
        if (getViewState() == TVChannelInfoState.ViewState.LIVEREWIND) {
            rewindSpeedDriver.speedSwitch(false);
        } else if (getViewState() == TVChannelInfoState.ViewState.SMARTCARTCHUP) {
            if (tordanorVideo != null)
                smartCatchupSpeedDriver.speedSwitch(false);
        }
    }

    @Override
    public void pressedForwardBtn() {
        if (getViewState() == TVChannelInfoState.ViewState.LIVEREWIND) {
            rewindSpeedDriver.speedSwitch(true);
        } else if (getViewState() == TVChannelInfoState.ViewState.SMARTCARTCHUP) {
            smartCatchupSpeedDriver.speedSwitch(true);
        }
    }

    @Override
    public void pressedPlayBtn() {
        // In live rewind only the driver plays. In smart catch-up the model is marked as playing
        // first, so isPaused turns false.
        if (getViewState() == TVChannelInfoState.ViewState.LIVEREWIND) {
            rewindSpeedDriver.play();
        } else if (getViewState() == TVChannelInfoState.ViewState.SMARTCARTCHUP) {
            if (tordanorVideo != null) {
                tvChannelInfoModel.playVideo();
                smartCatchupSpeedDriver.play();
            }
        }
    }

    @Override
    public void pressedPauseBtn() {
        // Unlike the other buttons this does not check the view state. It pauses the model, the
        // smart catch-up driver and the video together.
        if (tordanorVideo != null) {
            tvChannelInfoModel.pauseVideo();
            smartCatchupSpeedDriver.pause();
            tordanorVideo.pause();
        }
    }


    @Override
    public void onLive() {
        // Resets to the normal state first, then tells the switchable view about the channel
        // before the video switches back to it.
        setNormalState();
        TVChannel channel = getChannel();
        Log.d("TordanorVideo", "onLive " + (channel != null ? channel.getName() : "channel==nul"));
        switchableView.onChannelSwitch(channel);
        tordanorVideo.switchOnMediaObject(channel);
    }

    @Override
    public void onRewindingControlEnable(ProgrammeTime programmeTime) {
        tordanorVideo.setCurrentProgrammeTime(programmeTime);
    }

    @Override
    public void onMoveToBeginProgram() {
        // Only the rewind driver is reset, since this jump stays within live rewind.
        rewindSpeedDriver.setNormalSpeed();
        tordanorVideo.rewindBeginProgramme();
    }

    @Override
    public void onDLRStream(int seconds) {
        rewindSpeedDriver.setNormalSpeed();
        // The seconds value is passed through unchanged to the video's dlrStream.
        tordanorVideo.dlrStream(seconds);
    }



    @Override
    public void onNewEpgNeeded() {
        TVChannel channel = getChannel();
        if (channel != null) loadEpgForChannel(channel);
    }

    @Override
    public void onNewCatchUpsNeeded() {
        TVChannel channel = getChannel();
        if (channel != null) loadCatchUpsForChannel(channel);
    }

    @Override
    public void onSmartCatchUpPlay(CatchupHelper catchupHelper) {
        rewindSpeedDriver.setNormalSpeed();
        smartCatchupSpeedDriver.setNormalSpeed();
        // Smart catch-up mode is switched on before the media object changes.
        if (tordanorVideo != null) {
            tordanorVideo.onSmartCatchUpModeChange(true);
            tordanorVideo.switchOnMediaObject(catchupHelper);
        }
    }

    @Override
    public void selectPrevProgramme() {
        // Stepping past either end is absorbed by the bounds check in selectProgramme.
        int selectionPosition = getChannelInfoState().getSelectedProgrammeIndex();
        selectionPosition--;
        selectProgramme(selectionPosition);
    }

    @Override
    public void selectNextProgramme() {
        int selectionPosition = getChannelInfoState().getSelectedProgrammeIndex();
        selectionPosition++;
        selectProgramme(selectionPosition);
    }

    /**
     * Accepts 0 up to and including getCatchUpCount(), so with 12 catch-ups index 12 is accepted
     * and 13 is ignored. A CatchupHelper selection starts catch-up playback; anything else plays
     * the channel and tries to enter live rewind. The old index is read before it is overwritten
     * so renderSelection can redraw both rows. Offset data is cleared after the switch so values
     * from the previous item are not shown.
     */
    @Override
    public void selectProgramme(int selectionPosition) {
        if (selectionPosition >= 0 && selectionPosition <= getCatchUpCount()) {
            int selectedProgrammeIndex = getChannelInfoState().getSelectedProgrammeIndex();
            getChannelInfoState().setSelectedProgrammeIndex(selectionPosition);
            ProgrammeType selectedProgramm = getChannelInfoState().getSelectedProgramme();
            if (selectedProgramm instanceof CatchupHelper) {
                onSmartCatchUpPlay((CatchupHelper) selectedProgramm);
                setSmartCatchUpInIfNeed();
            } else {
                playChannel();
                setLiveRewindInfNeed();
            }
            clearOffsetData();
            tvChannelInfoView.renderSelection(getChannelInfoState(), selectedProgrammeIndex);
        }
    }
}
