/*
 * Shows a replay, back and next button overlay once a video finishes and reports the chosen action
 * to a caller. setTordanorVideoView registers onEndListener with the video, whose onEnded makes
 * the menu visible and moves focus to the replay button; every other video callback is ignored.
 * The buttons get their click handlers only in setTordanorVideoListener, so clicks do nothing
 * until it is called. Each handler forwards to the stored listener first, then clears focus and
 * hides the whole menu, so it waits hidden until playback ends again.
 */
package com.tordanor.android.stb16.ui.common.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.stb16.R;

import java.util.HashMap;
import java.util.List;

public class MediaPlayerEndMenu extends FrameLayout {

    private Button btnReplay;
    private Button btnBack;
    private Button btnNext;
    private OnMenuControlsClickListener onMenuControlsClickListener;

    /**
     * Replay, back and next share one pattern: notify the caller, then clear focus so no hidden
     * button keeps it, then set GONE rather than INVISIBLE so the menu takes no layout space.
     */
    View.OnClickListener onReplayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuControlsClickListener.onReplayClick();
            clearFocus();
            setVisibility(GONE);
        }
    };
    View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuControlsClickListener.onBackClick();
            clearFocus();
            setVisibility(GONE);
        }
    };
    View.OnClickListener onNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuControlsClickListener.onNextClick();
            clearFocus();
            setVisibility(GONE);
        }
    };

    public MediaPlayerEndMenu(Context context) {
        super(context);
        initComponent();
    }

    public MediaPlayerEndMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public MediaPlayerEndMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    @TargetApi(21)
    public MediaPlayerEndMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    /**
     * Inflates the layout with this view as parent, so the buttons become children of the
     * FrameLayout; every constructor calls it, so the button fields are set before any public
     * method runs.
     */
    private void initComponent() {
        LayoutInflater.from(getContext()).inflate(R.layout.stb16_media_player_end_menu, this);

        this.btnReplay = (Button) findViewById(R.id.media_player_end_menu_replay);
        this.btnBack = (Button) findViewById(R.id.media_player_end_menu_back);
        this.btnNext = (Button) findViewById(R.id.media_player_end_menu_next);
    }

    public interface OnMenuControlsClickListener {
        void onReplayClick();

        void onBackClick();

        void onNextClick();
    }

    TordanorVideo.VideoListener onEndListener = new TordanorVideo.VideoListener() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onError() {

        }

        @Override
        public void onStartVideo() {

        }

        @Override
        public void onStopVideo() {

        }

        @Override
        public void onPauseVideo() {

        }

        @Override
        public void onEnded() {
            setVisibility(VISIBLE);
            // Focus lands on replay so key input starts from that button as soon as the menu
            // appears.
            btnReplay.requestFocus();
        }

        @Override
        public void onSwitch() {

        }

        @Override
        public void onTracksListReceived(HashMap<TrackType, List<Track>> trackListMap) {

        }
    };

    public void setTordanorVideoView(TordanorVideo tordanorVideoViewImpl) {
        tordanorVideoViewImpl.addTordanorVideoViewListener(onEndListener);
    }

    public void setTordanorVideoListener(OnMenuControlsClickListener onMenuControlsClickListener) {
        this.onMenuControlsClickListener = onMenuControlsClickListener;
        btnReplay.setOnClickListener(onReplayClickListener);
        btnBack.setOnClickListener(onBackClickListener);
        btnNext.setOnClickListener(onNextListener);
    }

    /**
     * Only shows or hides the next button; a GONE next button cannot be clicked, while replay and
     * back are left as they are.
     */
    public void isShowNextVideosButton(boolean isShow) {
        btnNext.setVisibility(isShow ? VISIBLE : GONE);
    }

}
