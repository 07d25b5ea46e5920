/*
 * Plays a list of catch-up recordings for one channel and shows a "channel: caption" line over the
 * player. The list, the chosen item and the channel arrive as intent extras. They feed a
 * CatchUpSwitcherLogic and a date-keyed map of recordings. Each switch records the played item and
 * its date through UtilsCore and the presenter. A single playback position survives recreation,
 * and it is applied only when the originally chosen video starts again.
 */
package com.tordanor.android.stb.ui.catchups.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.mvp.catchup.play.CatchUpPlayPresenter;
import com.tordanor.android.core.mvp.catchup.play.CatchUpPlayPresenterImpl;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.media.MediaPlayerActivity;
import com.tordanor.android.stb.ui.common.subtitle.TrackAdapter;
import com.tordanor.android.stb.ui.common.subtitle.TrackSelectionListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CatchUpPlayActivity extends MediaPlayerActivity<CatchupHelper> {

    private static final String TAG = "CatchUpPlayActivity";
    /**
     * Parcelable channel from the intent; its name prefixes every caption in refreshInfo.
     */
    private TVChannel channel;
    public static final String INTENT_SELECTED_CHANEL_PARAM_EXTRA = "Selected_chanel_param_extra";
    public static final String INTENT_PARAM_VIDEO_LIST = "video_list";
    private TextView catchUpCaptionTv;
    private CatchUpPlayPresenter catchUpPlayPresenter;
    /**
     * Last known playback position in milliseconds of the player. It is restored from saved state
     * and reused only for the chosen video.
     */
    private long currentPosition;
    /**
     * Recordings grouped by Date, used only to find which day a played video belongs to.
     */
    private HashMap<Date, ArrayList<CatchupHelper>> catchUpMap;

    /**
     * The list and channel keys are read back in onCreate.
     */
    public static void moveToCatchUpPlayScreen(Context context, ArrayList<CatchupHelper> catchUpList, CatchupHelper chosenVideo, Channel channel) {
        Intent starter = new Intent(context, CatchUpPlayActivity.class);
        starter.putParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST, catchUpList);
        starter.putExtra("chosen_video", chosenVideo);
        starter.putExtra(INTENT_SELECTED_CHANEL_PARAM_EXTRA, channel);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = getIntent().getParcelableExtra(INTENT_SELECTED_CHANEL_PARAM_EXTRA);
        List<CatchupHelper> videoList = getIntent().getParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST);
        // The cast holds as long as videoSwitcherLogic came from createSwitcherLogic, which
        // returns a CatchUpSwitcherLogic.
        CatchUpSwitcherLogic switcherLogic = (CatchUpSwitcherLogic) videoSwitcherLogic;
        switcherLogic.setData(videoList);
        catchUpMap = UtilsCore.formCatchUpMapFormList(videoList);
        catchUpPlayPresenter = new CatchUpPlayPresenterImpl((AppTordanor) getContext().getApplicationContext());
        if (savedInstanceState != null) {
            // onRestoreInstanceState reads the same key again only when this value is still 0.
            currentPosition = savedInstanceState.getLong("KEY_VIDEO_CURRENT_POSITION", 0);
        }
    }

    @Override
    protected VideoSwitcherLogic<CatchupHelper> createSwitcherLogic() {
        return new CatchUpSwitcherLogic(chosenVideo);
    }

    @Override
    protected void refreshInfo() {
        CatchupHelper catchUp = videoSwitcherLogic.getCurrentVideo();
        String captionString;
        // If isProgrammNameNotEmptyOrNA returns false, the caption falls back to the formatted
        // catch-up time. Otherwise the programme name is shown, giving e.g. "News: Evening show".
        if (!UtilsCore.isProgrammNameNotEmptyOrNA(catchUp)) {
            captionString = DateFormatUtils.formCatchUpTimeString(getApplicationContext(), catchUp);
        } else {
            captionString = catchUp.getName();
        }
        catchUpCaptionTv.setText(String.format("%s: %s", channel.getName(), captionString));
    }

    @Override
    protected void switchOnVideo(CatchupHelper video, boolean isTrailer) {
    }

    @Override
    protected void switchOnVideo(CatchupHelper video) {
        tordanorVideo.switchOnMediaObject(video);
        // This caption is overwritten by refreshInfo at the end of the method, which adds the
        // channel prefix.
        catchUpCaptionTv.setText(video.getName());
        saveChosenVideo(video);
        refreshInfo();
    }

    @Override
    public void onSwitch() {

    }

    @Override
    public void onError() {

    }

    @Override
    public long getBeginPosition(CatchupHelper chosenVideo) {
        // Resumes only for the video the screen opened with; any other recording starts from 0.
        return chosenVideo.equals(this.chosenVideo) ? currentPosition : 0;
    }

    @Override
    public void saveLatestPosition(CatchupHelper chosenVideo, long currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    protected void inflateInfoLayout(ViewGroup parentView) {
        View itemView = getLayoutInflater().inflate(R.layout.stb_default_info_layout, parentView);
        catchUpCaptionTv = (TextView) itemView.findViewById(R.id.media_play_info_caption);
        itemView.setFocusable(false);
        catchUpCaptionTv.setFocusable(false);
    }

    /**
     * Stores the played item, inserts it through the presenter, then saves the date of the first
     * map entry whose list contains the video (matched by equals). HashMap order decides which
     * date wins if the video appears under several, and no date is saved if it appears under none.
     */
    private void saveChosenVideo(CatchupHelper video) {
        UtilsCore.savePlayedCatchUpVideo(this, video);
        catchUpPlayPresenter.insertCatchUp((AppTordanor) getApplicationContext(), channel, null, video, true);
        for (Date date : catchUpMap.keySet()) {
            Log.d(TAG, " saveChosenVideo catchUpMap.get(date) " + catchUpMap.get(date) + " Date" + date);
            if (catchUpMap.get(date).indexOf(video) != -1) {
                UtilsCore.savePlayedCatchUpDate(this, date);
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState currentPosition=  " + currentPosition);
        // A live player position replaces the stored value; without a player the last position
        // from saveLatestPosition or restore is written.
        if (tordanorVideo != null) {
            currentPosition = tordanorVideo.getCurrentPosition();
            Log.d(TAG, "onSaveInstanceState tordanorVideo != null currentPosition=  " + currentPosition);
        }
        outState.putLong("KEY_VIDEO_CURRENT_POSITION", currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestoreInstanceState currentPosition=  " + currentPosition);
        // A nonzero value already read in onCreate takes precedence over the bundle.
        if (currentPosition == 0) {
            currentPosition = savedInstanceState.getLong("KEY_VIDEO_CURRENT_POSITION", 0);
        }
    }

    @Override
    public void onTracksListReceived(HashMap<TrackType, List<Track>> tracksMap) {
        // A null map leaves the current track adapters untouched.
        if (tracksMap != null) {
            // Subtitle (TEXT) and AUDIO lists get separate adapters that share one selection
            // listener.
            TrackAdapter subAdapter = new TrackAdapter(TrackType.TEXT, getContext());
            subAdapter.setBaseAndListener(trackSelectionListener);
            TrackAdapter audioAdapter = new TrackAdapter(TrackType.AUDIO, getContext());
            audioAdapter.setBaseAndListener(trackSelectionListener);
            subAdapter.refreshTrackList(tracksMap.get(TrackType.TEXT));
            audioAdapter.refreshTrackList(tracksMap.get(TrackType.AUDIO));
            mediaPlayerControl.setSubsAdapter(subAdapter, audioAdapter);
        }
    }

    /**
     * Each chosen track is reported to the presenter before the track containers close and the
     * player switches tracks.
     */
    private final TrackSelectionListener trackSelectionListener = new TrackSelectionListener() {
        @Override
        public void trackSelected(Track track) {
            catchUpPlayPresenter.insertPopularLang(track);
            mediaPlayerControl.hideTrackContainers();
            tordanorVideo.selectTrack(track);
        }

        @Override
        public void clearTrackSelection(TrackType type) {
            tordanorVideo.clearTrackSelection(type);
            mediaPlayerControl.hideTrackContainers();

        }
    };
}
