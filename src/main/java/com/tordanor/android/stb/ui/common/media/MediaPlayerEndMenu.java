/*
 * Overlay shown when playback ends, offering replay, back and next buttons. setTordanorVideoView
 * registers onEndListener on the video view, whose onEnded shows the menu and focuses replay.
 * Button clicks are forwarded to the OnMenuControlsClickListener given to
 * setTordanorVideoListener, and the menu then clears focus and hides itself.
 */
package com.tordanor.android.stb.ui.common.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.stb.R;

import java.util.HashMap;
import java.util.List;

public class MediaPlayerEndMenu extends FrameLayout {
    private Button btnReplay;
    private Button btnBack;
    private Button btnNext;
    private OnMenuControlsClickListener onMenuControlsClickListener;


    public MediaPlayerEndMenu(@NonNull Context context) {
        super(context);
        initComponent();
    }

    public MediaPlayerEndMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public MediaPlayerEndMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MediaPlayerEndMenu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent();
    }

    /**
     * Every constructor calls this, inflating the layout into this view so the three buttons are
     * its children and can be found by id.
     */
    private void initComponent(){
        LayoutInflater.from(getContext()).inflate(R.layout.stb_media_player_end_menu, this);
        btnReplay = (Button) findViewById(R.id.media_player_end_menu_replay);
        btnBack = (Button) findViewById(R.id.media_player_end_menu_back);
        btnNext = (Button) findViewById(R.id.media_player_end_menu_next);
    }

    public void setTordanorVideoView(TordanorVideo tordanorVideoView){
        tordanorVideoView.addTordanorVideoViewListener(onEndListener);
    }

    /**
     * Click handlers are attached only here, so this must be called before the buttons respond.
     * Calling it again replaces the forwarded listener.
     */
    public void setTordanorVideoListener(OnMenuControlsClickListener onMenuControlsClickListener){
        this.onMenuControlsClickListener = onMenuControlsClickListener;
        btnReplay.setOnClickListener(onReplayClickListener);
        btnBack.setOnClickListener(onBackClickListener);
        btnNext.setOnClickListener(onNextListener);
    }

    /**
     * Controls the visibility and the availability of the "next video" button.
     * @param isShow true if the button should be visible
     * */
    public void isShowNextVideosButton(boolean isShow){
        // GONE also removes the button from layout and focus traversal, so D-pad navigation skips
        // it.
        btnNext.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The action is forwarded before the menu hides, so the listener runs while the menu is still
     * on screen.
     */
    OnClickListener onReplayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuControlsClickListener.onReplayClick();
            clearFocus();
            setVisibility(View.GONE);
        }
    };

    OnClickListener onBackClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuControlsClickListener.onBackClick();
            clearFocus();
            setVisibility(View.GONE);
        }
    };

    OnClickListener onNextListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onMenuControlsClickListener.onNextClick();
            clearFocus();
            setVisibility(View.GONE);
        }
    };

    TordanorVideo.VideoListener onEndListener = new TordanorVideo.VideoListener() {
        @Override
        public void onStartVideo() {

        }

        @Override
        public void onPauseVideo() {

        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onTracksListReceived(HashMap<TrackType, List<Track>> tracks) {

        }

        // Focusing replay lets a remote user confirm with a single key press.
        @Override
        public void onEnded() {
            setVisibility(View.VISIBLE);
            btnReplay.requestFocus();
        }

        @Override
        public void onError() {
            Log.d("Restart", " onEndListener onError");
        }

        @Override
        public void onStopVideo() {

        }

        @Override
        public void onSwitch() {

        }
    };

    /**
     * Implemented by the player activity: replay restarts the current video, next asks the
     * switcher for the following video, and back closes the screen.
     */
    public interface OnMenuControlsClickListener {
        void onReplayClick();
        void onNextClick();
        void onBackClick();
    }
}
