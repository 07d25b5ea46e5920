/*
 * Base of the full-screen players. It reads the chosen video from the intent or the saved state,
 * wires the video view, the control panel, the end menu and a subclass-made switcher logic, and
 * starts the chosen video each time the screen starts. Key and touch input is routed so that a
 * first press only reveals the control panel, which hides itself after HIDE_CONTROL_DELAY_MS.
 * Later media keys act through the panel. Every switch, whether from panel buttons, the end menu
 * or the switcher's listener, ends in switchVideo; that hides the end menu and leaves playing to
 * the subclass's switchOnVideo.
 */
package com.tordanor.android.stb16.ui;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.common.media.MediaPlayerControl;
import com.tordanor.android.stb16.ui.common.media.MediaPlayerEndMenu;

import java.util.List;

/**
 * Base of the stb16 full-screen players (VOD, catch-up): the video, its control panel (shown by any key or
 * touch, hidden after a while), the menu at the end of the video and the switching to the previous / next
 * video of a list.
 */
public abstract class MediaPlayerActivity<E extends Parcelable> extends MediaActivity {

    /**
     * INTENT_PARAM_CHOSEN_VIDEO is the key for passing E chosenVideo through the intent extras
     */
    public static final String INTENT_PARAM_CHOSEN_VIDEO = "chosen_video";
    /**
     * Key of the chosen video in the saved-state bundle, separate from the intent key.
     */
    public static final String BUNDLE_PARAM_CHOSEN_VIDEO = "bundle_chosen_video";

    /**
     * The panel hides 4000 ms after the last key or touch that showed it or restarted its
     * countdown.
     */
    private static final long HIDE_CONTROL_DELAY_MS = 4000;

    protected TordanorVideo tordanorVideo;
    protected MediaPlayerControl mediaPlayerControl;
    protected MediaPlayerEndMenu mediaPlayerEndMenu;
    /**
     * Created by createSwitcherLogic in onCreate; its listener routes each switch into
     * switchVideo.
     */
    protected VideoSwitcherLogic<E> videoSwitcherLogic;

    /**
     * The video started on each onStart. It is updated by every switch, and from the switcher when
     * state is saved.
     */
    protected E chosenVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player_stb16);

        // A fresh start reads the intent. A recreated screen takes the video saved in
        // onSaveInstanceState, which may differ from the intent's after switching.
        if (savedInstanceState == null) {
            chosenVideo = getIntent().getParcelableExtra(INTENT_PARAM_CHOSEN_VIDEO);
        } else {
            chosenVideo = savedInstanceState.getParcelable(BUNDLE_PARAM_CHOSEN_VIDEO);
        }

        // The video view is found before the end menu and panel, which are both handed it.
        tordanorVideo = (TordanorVideo) findViewById(R.id.media_screen_video_layout);
        tordanorVideo.setAnnouncePresenter(announcePresenter);
        tordanorVideo.setAppTordanor((AppTordanor) getApplication());

        mediaPlayerEndMenu = (MediaPlayerEndMenu) findViewById(R.id.media_screen_end_menu);
        mediaPlayerEndMenu.setTordanorVideoListener(onMenuControlsClickListener);
        mediaPlayerEndMenu.setTordanorVideoView(tordanorVideo);

        videoSwitcherLogic = createSwitcherLogic();
        videoSwitcherLogic.setLogicListener(videoSwitchListener);

        mediaPlayerControl = (MediaPlayerControl) findViewById(R.id.media_screen_player_control);
        mediaPlayerControl.setTordanorVideoView(tordanorVideo);
        mediaPlayerControl.setListener(onPlayControl);

        // Subclasses fill the panel's info area only when the layout provides one.
        ViewGroup infoLayout = mediaPlayerControl.getInfoLayout();
        if (infoLayout != null) {
            inflateInfoLayout(infoLayout);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // super.onStart binds statistics first, then chosenVideo starts. This runs on every start,
        // so returning to the screen replays the current video.
        switchVideo(chosenVideo);
    }

    @Override
    protected void onStop() {
        // Stops playback and drops any pending hide before super.onStop unbinds statistics.
        tordanorVideo.stopPlayer();
        mediaPlayerControl.removeCallbacks(hideControlRunnable);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The switcher's current video is saved, so a recreated screen resumes the video switched
        // to last rather than the one from the intent.
        chosenVideo = videoSwitcherLogic.getCurrentVideo();
        outState.putParcelable(BUNDLE_PARAM_CHOSEN_VIDEO, chosenVideo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected ServiceConnection getStatisticServiceConnection() {
        // Null while the video view is not found yet; MediaActivity then binds nothing.
        return tordanorVideo != null ? tordanorVideo.getStatisticServiceConnection() : null;
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isNoneFullScreenActivityStarted) {
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isNoneFullScreenActivityStarted) {
    }

    protected abstract VideoSwitcherLogic<E> createSwitcherLogic();

    protected abstract void switchOnVideo(E video);

    protected abstract void inflateInfoLayout(ViewGroup infoLayout);

    protected abstract void refreshInfo();

    /**
     * Common path for every switch: record the video, hide the end menu, then let the subclass
     * play it.
     */
    private void switchVideo(E video) {
        chosenVideo = video;
        mediaPlayerEndMenu.setVisibility(View.GONE);
        switchOnVideo(video);
    }

    private final VideoSwitcherLogic.VideoSwitchListener<E> videoSwitchListener = new VideoSwitcherLogic.VideoSwitchListener<E>() {
        @Override
        public void onVideoSwitch(E video) {
            switchVideo(video);
        }

        // The flag is ignored; both overloads switch in the same way.
        @Override
        public void onVideoSwitch(E video, boolean flag) {
            switchVideo(video);
        }

        // Programme lists are not used by these players.
        @Override
        public void onChannelsProgramsLoaded(E video, List<Programme> programmeList) {
        }
    };

    private final Runnable hideControlRunnable = new Runnable() {
        @Override
        public void run() {
            mediaPlayerControl.setVisibility(View.GONE);
        }
    };

    /**
     * Removing the pending hide first restarts the 4000 ms countdown, so an earlier one cannot
     * fire early.
     */
    private void showMediaPlayerControl() {
        mediaPlayerControl.removeCallbacks(hideControlRunnable);
        // Focus moves to the panel only when it becomes visible, so refreshing a shown panel keeps
        // the focused button.
        if (mediaPlayerControl.getVisibility() != View.VISIBLE) {
            mediaPlayerControl.setVisibility(View.VISIBLE);
            mediaPlayerControl.requestFocus();
        }
        mediaPlayerControl.postDelayed(hideControlRunnable, HIDE_CONTROL_DELAY_MS);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Volume keys, and any key while the end menu is visible, go straight to default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || mediaPlayerEndMenu.getVisibility() == View.VISIBLE) {
            return super.dispatchKeyEvent(event);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first hides a visible panel, acting on key up while consuming key down too.
            // With the panel hidden, back goes to default handling.
            if (mediaPlayerControl.getVisibility() == View.VISIBLE) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    mediaPlayerControl.removeCallbacks(hideControlRunnable);
                    mediaPlayerControl.setVisibility(View.GONE);
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        // On key down every other key shows the panel or restarts its countdown. Media keys are
        // consumed here and act on key up below. Other keys are consumed when the panel was
        // hidden, so the first press only reveals it: for example, D-pad right on a hidden panel
        // shows it and moves nothing.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean wasHidden = mediaPlayerControl.getVisibility() != View.VISIBLE;
            showMediaPlayerControl();
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    return true;
                default:
                    return wasHidden || super.dispatchKeyEvent(event);
            }
        }

        // Only events that are not key down reach here, so each media key press acts once, on
        // release.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                mediaPlayerControl.onPlayPauseEvent();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                mediaPlayerControl.onPlayEvent();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                mediaPlayerControl.onPauseEvent();
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                mediaPlayerControl.onStopEvent();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                mediaPlayerControl.onPreviousEvent();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                mediaPlayerControl.onNextEvent();
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch down on a hidden panel only shows it and is consumed.
        if (mediaPlayerEndMenu.getVisibility() != View.VISIBLE && ev.getAction() == MotionEvent.ACTION_DOWN
                && mediaPlayerControl.getVisibility() != View.VISIBLE) {
            showMediaPlayerControl();
            return true;
        }
        // Any touch event while the panel shows restarts its countdown and is then delivered as
        // usual.
        if (mediaPlayerControl.getVisibility() == View.VISIBLE) {
            showMediaPlayerControl();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Listener of the control panel's buttons.
     */
    private final MediaPlayerControl.MediaPlayerInterface onPlayControl = new MediaPlayerControl.MediaPlayerInterface() {
        @Override
        public void onPlayBtn() {
        }

        @Override
        public void onPauseBtn() {
        }

        @Override
        public void onFastForwardBtn() {
        }

        @Override
        public void onRwBackBtn() {
        }

        // Previous / next move the switcher up / down. refreshInfo runs after the switcher call
        // returns, so the info area matches the new video.
        @Override
        public void onPrevBtn() {
            videoSwitcherLogic.switchVideoUp();
            refreshInfo();
        }

        @Override
        public void onNextBtn() {
            videoSwitcherLogic.switchVideoDown();
            refreshInfo();
        }

        @Override
        public void hideControl() {
            // Also drops the pending hide, so an old countdown cannot fire after a later show.
            mediaPlayerControl.removeCallbacks(hideControlRunnable);
            mediaPlayerControl.setVisibility(View.GONE);
        }
    };

    /**
     * Listener of the end-of-video menu.
     */
    private final MediaPlayerEndMenu.OnMenuControlsClickListener onMenuControlsClickListener = new MediaPlayerEndMenu.OnMenuControlsClickListener() {
        @Override
        public void onReplayClick() {
            // The menu is hidden first, so keys and touches reach the panel again during the
            // replay.
            mediaPlayerEndMenu.setVisibility(View.GONE);
            tordanorVideo.restartPlaying();
        }

        @Override
        public void onBackClick() {
            finish();
        }

        @Override
        public void onNextClick() {
            // Uses the same downward switch as the panel's next button, but without refreshInfo.
            videoSwitcherLogic.switchVideoDown();
        }
    };
}
