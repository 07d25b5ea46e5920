/*
 * Keeps the info panel's view, language selection, speed, animation and playing modes, and
 * forwards guide, catch-up, selection and track calls to one TVChannelInfoData. The rewind offset
 * in progressBarData links the two: onRealOffsetChanged computes it, and setProgrammes shifts the
 * guide time back by it. Changing to a different channel, or calling switchToSimple, clears the
 * offsets and rebuilds the guide at the present time. onRealOffsetChanged fills and returns the
 * same OffsetData instance on every call.
 */
package com.tordanor.android.stb.ui.tv.channelinfo.model;

import android.util.Log;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.ProgrammeTime;
import com.tordanor.android.core.data.ProgrammeType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;

import java.util.HashMap;
import java.util.List;

public class TVChannelInfoState implements TVChannelInfoModel {
    private ViewState viewState;
    /**
     * animationState follows this field and is only changed together with it, in
     * switchToSpeedMode.
     */
    private SpeedMode speedMode = SpeedMode.NORMAL;
    private AnimationState animationState = AnimationState.NORMAL;

    private LanguageSelectionState languageSelectionState;
    private PlayingState playingState;
    private TVChannelInfoData tvChannelInfoData = new TVChannelInfoData();
    /**
     * The single progress-bar record: onRealOffsetChanged mutates and returns it, and clean resets
     * it.
     */
    private OffsetData progressBarData = new OffsetData();

    @Override
    public PlayingState getPlayingState() {
        return playingState;
    }

    @Override
    public TVChannel getChannel() {
        return tvChannelInfoData.getChannel();
    }

    @Override
    public void setChannel(TVChannel channel) {
        // A channel with the same id as the current one keeps all guide, catch-up and selection
        // state. Only a first channel or a different one rebuilds the data and returns to the
        // normal view.
        if (tvChannelInfoData.getChannel() == null || tvChannelInfoData.getChannel().getId() != channel.getId()) {
            tvChannelInfoData.setChannel(channel);
            switchToSimple();
        }
    }

    @Override
    public void setProgrammes(List<Programme> programmeList) {
        // The guide time is shifted back by the rewind offset. With an offset of 600000 ms the
        // current programme is the one airing ten minutes earlier.
        tvChannelInfoData.setProgrammes(programmeList, System.currentTimeMillis() - progressBarData.rewindOffset);
    }

    @Override
    public Programme getProgrammeNow() {
        return tvChannelInfoData.getProgrammeNow();
    }

    @Override
    public Programme getProgrammeNext() {
        return tvChannelInfoData.getProgrammeNext();
    }

    @Override
    public Programme getProgrammeSecond() {
        return tvChannelInfoData.getProgrammeSecond();
    }

    @Override
    public ProgrammeType getProgrammeType(int index) {
        return tvChannelInfoData.getProgrammeType(index);
    }

    @Override
    public int getCatchUpAndProgrammesCount() {
        return tvChannelInfoData.getCatchUpAndProgrammesCount();
    }

    @Override
    public int getCatchUpCount() {
        return tvChannelInfoData.getCatchUpCount();
    }

    @Override
    public int getSelectedProgrammeIndex() {
        return tvChannelInfoData.getSelectedProgrammeIndex();
    }

    @Override
    public void setSelectedProgrammeIndex(int position) {
        tvChannelInfoData.setSelectedProgrammeIndex(position);
    }

    @Override
    public void clearOffsetData() {
        progressBarData.clean();
    }

    @Override
    public ProgrammeType getSelectedProgramme() {
        return tvChannelInfoData.getSelectedProgramme();
    }

    @Override
    public void switchToSimple() {
        // Offsets are cleared before the rebuild, and the rebuild uses the real current time. So
        // the guide goes back to the live programme and the default selection.
        progressBarData.clean();
        tvChannelInfoData.refreshProgrammeList(System.currentTimeMillis());
        viewState = ViewState.NORMAL;
    }

    @Override
    public void switchToLiveRewind() {
        viewState = ViewState.LIVEREWIND;
    }

    @Override
    public void setTrackSelection() {
        viewState = ViewState.TRACK_SELECTION;
        languageSelectionState = LanguageSelectionState.SELECTION_STATE;
    }

    @Override
    public void setTrackWaitingSelection() {
        languageSelectionState = LanguageSelectionState.TRACK_WAITING_SELECTION;
    }

    @Override
    public LanguageSelectionState getLanguageSelectionState() {
        return languageSelectionState;
    }

    @Override
    public void showAudioTracks() {
        viewState = ViewState.TRACK_SELECTION;
        languageSelectionState = LanguageSelectionState.AUDIO_SELECTION;
    }

    @Override
    public void showSubtitlesTracks() {
        viewState = ViewState.TRACK_SELECTION;
        languageSelectionState = LanguageSelectionState.SUBTITLE_SELECTION;
    }

    @Override
    public boolean setLiveRewindInIfNeed() {
        boolean renderNeed = false;
        if (viewState != ViewState.LIVEREWIND) {
            renderNeed = true;
            viewState = ViewState.LIVEREWIND;
        }
        return renderNeed;
    }

    @Override
    public boolean setSmartCatchUpInIfNeed() {
        boolean renderNeed = false;
        if (viewState != ViewState.SMARTCARTCHUP) {
            renderNeed = true;
            viewState = ViewState.SMARTCARTCHUP;
        }
        return renderNeed;
    }

    @Override
    public void setTracks(HashMap<TrackType, List<Track>> tracks) {
        tvChannelInfoData.setTracks(tracks);
    }

    @Override
    public HashMap<TrackType, List<Track>> getTracks() {
        return tvChannelInfoData.getTracksMap();
    }

    @Override
    public void switchToSpeedMode(boolean speedMode, String speedText) {
        this.speedMode = speedMode ? SpeedMode.SPEED_MODE : SpeedMode.NORMAL;
        tvChannelInfoData.setSpeedText(speedText);
        refreshAnimationState();
    }

    /**
     * FROZEN exactly while speed mode is on.
     */
    private void refreshAnimationState() {
        animationState = speedMode == SpeedMode.NORMAL ? AnimationState.NORMAL : AnimationState.FROZEN;
    }

    @Override
    public AnimationState getAnimationState() {
        return animationState;
    }

    @Override
    public SpeedMode getSpeedMode() {
        return speedMode;
    }

    @Override
    public String getSpeedText() {
        return tvChannelInfoData.getSpeedText();
    }

    @Override
    public ViewState getViewState() {
        return viewState;
    }

    @Override
    public void playVideo() {
        playingState = PlayingState.PLAYING;
    }

    @Override
    public void pauseVideo() {
        playingState = PlayingState.PAUSED;
    }

    @Override
    public void loadingCatchUpEnd(List<CatchupHelper> catchUps) {
        tvChannelInfoData.setCatchUps(catchUps);
    }

    /**
     * Empty after a channel without children. A null or empty setProgrammes call yields
     * placeholders instead, so the list is not empty then.
     */
    public boolean isProgrammeListEmpty() {
        return tvChannelInfoData.getProgrammeList() == null || tvChannelInfoData.getProgrammeList().isEmpty();
    }

    public boolean isProgrammeListForShowEmpty() {
        return tvChannelInfoData.getProgrammeListForShow() == null || tvChannelInfoData.getProgrammeListForShow().isEmpty();
    }

    @Override
    public boolean isCatchUpExists() {
        return tvChannelInfoData.isCatchUpExists();
    }

    @Override
    public boolean isFakeList() {
        return tvChannelInfoData.isFakeList();
    }

    @Override
    public ProgrammeTime onNextProgramme(long neededTimeMils) {
        return tvChannelInfoData.onNextProgramme(neededTimeMils);
    }

    /**
     * In smart catch-up the bar spans fullValue and shows fullValue - milsOffset. Otherwise it
     * spans the current programme and shows the time since its start, and live rewind adds a
     * secondary mark and an offset.
     */
    @Override
    public OffsetData onRealOffsetChanged(long milsOffset, long fullValue) {
        long elapsed = 0;

        progressBarData.setFullValue(fullValue);
        if (viewState == ViewState.SMARTCARTCHUP) {
            // Example: fullValue 3600000 and milsOffset 600000 give progress 3000000 out of a max
            // of 3600000.
            elapsed = fullValue - milsOffset;
            progressBarData.setMaxValue(fullValue);
            progressBarData.setProgressValue(elapsed);
            progressBarData.setHintVisibility(true);
        } else {
            Programme programmeNow = tvChannelInfoData.getProgrammeNow();
            // Without a current programme, elapsed stays 0 and maxValue keeps the value from the
            // previous call.
            if (programmeNow != null) {
                // Measured from the wall clock, not from the player, so this is the live position
                // within the programme.
                elapsed = System.currentTimeMillis() - programmeNow.getStartTime();

                if (viewState == ViewState.LIVEREWIND) {
                    float rewindProgress = fullValue - milsOffset;
                    long rewindOffset = 0;

                    // within 30 seconds of the rewind position no secondary progress or offset is applied
                    if (3000 * 10 + rewindProgress > elapsed) {
                        progressBarData.setRewindProgress(rewindProgress);
                        progressBarData.setProgressSecondaryValue(0);
                    } else {
                        progressBarData.setRewindProgress(rewindProgress);
                        // Example: fullValue 600000 and milsOffset 300000 give rewindProgress
                        // 300000. With elapsed 1200000, the test 330000 > 1200000 fails, so the
                        // offset is 300000 - (600000 - 1200000) = 900000 and the secondary mark is
                        // 300000.
                        rewindOffset = (fullValue - elapsed);
                        rewindOffset = milsOffset - rewindOffset;

                        progressBarData.setProgressSecondaryValue(rewindProgress);
                    }
                    // Stored for setProgrammes, which evaluates the guide at the current time
                    // minus this offset.
                    progressBarData.setRewindOffset(rewindOffset);
                    progressBarData.setHintVisibility(true);
                } else {
                    progressBarData.setRewindOffset(0);
                    progressBarData.setProgressSecondaryValue(0);
                    progressBarData.setHintVisibility(false);
                }

                // The bar spans the programme's length, for example 1800000 for a half-hour slot.
                progressBarData.setMaxValue(programmeNow.getStopTime() - programmeNow.getStartTime());
            }
            // This overrides whatever the branches above set: the hint is shown in every view
            // state except NORMAL.
            progressBarData.setHintVisibility(viewState != ViewState.NORMAL);

            progressBarData.setProgressValue(elapsed);
        }

        // Both values are clamped into 0..maxValue, upper bound first. For example, progress
        // 2000000 with max 1800000 becomes 1800000. A negative elapsed, from a start time after
        // the current time, becomes 0.
        if (progressBarData.getProgressValue() > progressBarData.getMaxValue()) {
            progressBarData.setProgressValue(progressBarData.getMaxValue());
        }

        if (progressBarData.getProgressSecondaryValue() > progressBarData.getMaxValue()) {
            progressBarData.setProgressSecondaryValue(progressBarData.getMaxValue());
        }

        if (progressBarData.getProgressValue() < 0) {
            progressBarData.setProgressValue(0);
        }

        if (progressBarData.getProgressSecondaryValue() < 0) {
            progressBarData.setProgressSecondaryValue(0);
        }
        return progressBarData;
    }

    /**
     * Inner class holding progress-bar values. Its setters are package-private, so only this
     * package changes them.
     */
    public class OffsetData {
        private long maxValue;
        private long progressValue;
        /**
         * The position fullValue - milsOffset, set only in live rewind.
         */
        private float rewindProgress;
        private float progressSecondaryValue;
        /**
         * Milliseconds subtracted from the current time when placing the guide. It is zero outside
         * live rewind and whenever the 30-second test in onRealOffsetChanged holds.
         */
        private long rewindOffset;
        private boolean hintVisibility;
        private long fullValue;

        /**
         * Resets every field to zero or false, which also ends the guide shift used by
         * setProgrammes.
         */
        void clean() {
            maxValue = 0;
            progressValue = 0;
            rewindProgress = 0;
            progressSecondaryValue = 0;
            rewindOffset = 0;
            hintVisibility = false;
            fullValue = 0;

            Log.d("offset", " rewindProgress " + rewindProgress + " rewindOffset " + rewindOffset);
        }

        public long getMaxValue() {
            return maxValue;
        }

        void setMaxValue(long maxValue) {
            this.maxValue = maxValue;
        }

        public long getProgressValue() {
            return progressValue;
        }

        void setProgressValue(long progressValue) {
            this.progressValue = progressValue;
        }

        public long getRewindOffset() {
            return rewindOffset;
        }

        void setRewindOffset(long rewindOffset) {
            this.rewindOffset = rewindOffset;
        }

        public float getProgressSecondaryValue() {
            return progressSecondaryValue;
        }

        void setProgressSecondaryValue(float progressSecondaryValue) {
            this.progressSecondaryValue = progressSecondaryValue;
        }

        public boolean isHintVisibility() {
            return hintVisibility;
        }

        void setHintVisibility(boolean hintVisibility) {
            this.hintVisibility = hintVisibility;
        }

        public long getFullValue() {
            return fullValue;
        }

        void setFullValue(long fullValue) {
            this.fullValue = fullValue;
        }

        public float getRewindProgress() {
            Log.d("offset", " rewindProgress " + rewindProgress);
            return rewindProgress;
        }

        void setRewindProgress(float rewindProgress) {
            Log.d("offset", " rewindProgress " + rewindProgress);
            this.rewindProgress = rewindProgress;
        }
    }

    /**
     * SMARTCARTCHUP selects the player-based bar in onRealOffsetChanged, while LIVEREWIND adds the
     * secondary mark and the rewind offset.
     */
    public enum ViewState {
        NORMAL, LIVEREWIND, SMARTCARTCHUP, TRACK_SELECTION
    }

    public enum LanguageSelectionState {
        SELECTION_STATE, AUDIO_SELECTION, SUBTITLE_SELECTION, TRACK_WAITING_SELECTION
    }

    public enum SpeedMode {
        NORMAL, SPEED_MODE
    }

    public enum AnimationState {
        NORMAL, FROZEN
    }

    public enum PlayingState {
        PLAYING, PAUSED
    }

}
