/*
 * Plays catch-up recordings passed in through the intent and captions each one with its channel
 * name and either the recording's name or its formatted time. onCreate reads the channel and the
 * recording list, hands the list to the switcher logic, and groups the list into a date-keyed map.
 * switchOnVideo starts playback, saves the played recording and the date group holding it, then
 * refreshes the caption.
 */
package com.tordanor.android.stb16.ui.catchup.play;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.MediaPlayerActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CatchUpPlayActivity extends MediaPlayerActivity<CatchupHelper> {

    public static final String INTENT_SELECTED_CHANEL_PARAM_EXTRA = "Selected_chanel_param_extra";
    public static final String INTENT_PARAM_VIDEO_LIST = "video_list";

    @Nullable
    private TVChannel channel;
    private TextView catchUpCaptionTv;
    private HashMap<Date, ArrayList<CatchupHelper>> catchUpMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = getIntent().getParcelableExtra(INTENT_SELECTED_CHANEL_PARAM_EXTRA);
        List<CatchupHelper> videoList = getIntent().getParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST);
        ((CatchUpSwitcherLogic) videoSwitcherLogic).setData(videoList);
        // Groups recordings by date; saveChosenVideo searches this map to find which date a played
        // recording belongs to.
        catchUpMap = UtilsCore.formCatchUpMapFormList(videoList);
    }

    @Override
    protected VideoSwitcherLogic<CatchupHelper> createSwitcherLogic() {
        return new CatchUpSwitcherLogic(chosenVideo);
    }

    @Override
    protected void refreshInfo() {
        CatchupHelper video = videoSwitcherLogic.getCurrentVideo();
        String videoName = null;
        // A null or empty name falls back to a time string built from the recording, so a caption
        // is never blank.
        if (video.getName() != null && !video.getName().isEmpty()) {
            videoName = video.getName();
        } else {
            videoName = DateFormatUtils.formCatchUpTimeString(getApplicationContext(), video);
        }

        // With no channel the caption is left as it was, for example the bare name written by
        // switchOnVideo.
        if (this.channel != null) {
            catchUpCaptionTv.setText(String.format("%s: %s", this.channel.getName(), videoName));
        }
    }

    @Override
    protected void switchOnVideo(CatchupHelper video) {
        tordanorVideo.switchOnMediaObject(video);
        // refreshInfo below overwrites this when a channel is known: channel "News" with an empty
        // name becomes "News: " plus the time string.
        catchUpCaptionTv.setText(video.getName());
        saveChosenVideo(video);
        refreshInfo();
    }

    @Override
    protected void inflateInfoLayout(ViewGroup view) {
        View container = getLayoutInflater().inflate(R.layout.stb16_catch_up_info_layout, view);
        catchUpCaptionTv = container.findViewById(R.id.catch_up_play_info_caption);
    }

    private void saveChosenVideo(CatchupHelper video) {
        UtilsCore.savePlayedCatchUpVideo(this, video);
        // Saves the first date whose list contains the recording (matched by equals); HashMap
        // order is unspecified, and if no list contains it no date is saved.
        for (Date date : catchUpMap.keySet()) {
            if (catchUpMap.get(date).indexOf(video) != -1) {
                UtilsCore.savePlayedCatchUpDate(this, date);
                break;
            }
        }
    }
}
