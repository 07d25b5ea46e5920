/*
 * Abstract full-screen player screen for a set-top box, parameterised by a Parcelable video type
 * E. onCreate restores the chosen video from the intent or saved state and wires the video view,
 * the end-of-playback menu, the control bar and a VideoSwitcherLogic that the subclass creates.
 * Previous/next requests from the control bar or the end menu go to the switcher logic, which
 * calls back videoSwitchListener; that calls the subclass's switchOnVideo and refreshes the
 * neighbour captions. Key and touch events reveal the control bar and post hide runnables on the
 * bar view to auto-hide it. Positions are saved in onStopVideo against previousVideo, which is set
 * to the outgoing video before a switch or a stop.
 */
package com.tordanor.android.stb.ui.common.media;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.MediaStbActivity;

import java.util.HashMap;
import java.util.List;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DEL;
import static android.view.KeyEvent.KEYCODE_F10;
import static android.view.KeyEvent.KEYCODE_F5;
import static android.view.KeyEvent.KEYCODE_F7;
import static android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
import static android.view.KeyEvent.KEYCODE_MEDIA_NEXT;
import static android.view.KeyEvent.KEYCODE_MEDIA_PAUSE;
import static android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
import static android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS;
import static android.view.KeyEvent.KEYCODE_MEDIA_REWIND;
import static android.view.KeyEvent.KEYCODE_MEDIA_STOP;
import static android.view.KeyEvent.KEYCODE_MENU;
import static android.view.KeyEvent.KEYCODE_VOLUME_DOWN;
import static android.view.KeyEvent.KEYCODE_VOLUME_MUTE;
import static android.view.KeyEvent.KEYCODE_VOLUME_UP;

/**
 * E must be Parcelable because the chosen video travels through intent extras and the
 * saved-instance Bundle.
 */
public abstract class MediaPlayerActivity <E extends Parcelable> extends MediaStbActivity implements TordanorVideo.VideoListener {

    /**
     * INTENT_PARAM_CHOSEN_VIDEO is the key for passing E chosenVideo
     * variable through the intent extras
     */
    public static final String INTENT_PARAM_CHOSEN_VIDEO = "chosen_video";
    /**
     * Bundle key written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    public static final String BUNDLE_PARAM_CHOSEN_VIDEO = "bundle_chosen_video";

    public static final String KEY_VIDEO_CURRENT_POSITION = "KEY_VIDEO_CURRENT_POSITION";

    /**
     * Durations in milliseconds for animateYRunnable: the slide lasts 400 ms and starts after 400
     * × 10 = 4000 ms.
     */
    private final static int PLAYER_ANIMATION_DELAY = 400;
    private final static int PLAYER_ANIMATION_POST_START_DELAY = 400 * 10;

    /**
     * Target translationY for animateYRunnable; onCreate sets it to 0, so the slide ends with the
     * bar at its laid-out position.
     */
    private int animYTranslation;

    protected TordanorVideo tordanorVideo;
    protected MediaPlayerControl mediaPlayerControl;
    protected MediaPlayerEndMenu mediaPlayerEndMenu;
    protected VideoSwitcherLogic<E> videoSwitcherLogic;

    protected E chosenVideo;

    /**
     * Video whose position onStopVideo saves. It is set to the outgoing chosenVideo before a
     * switch and before the player is stopped.
     */
    private E previousVideo;

    /**
     * Every use checks it for null, so screens without an info panel still work.
     */
    @Nullable
    protected ViewGroup infoLayout;

    /**
     * Placeholder caption, read from resources in onCreate, used when the switcher logic has no
     * name for a neighbouring video.
     */
    private String loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_player_stb);

        // A fresh launch takes the video from the intent. A recreated activity takes the one
        // onSaveInstanceState stored, which is the switcher's current video, so playback resumes
        // on the last video switched to rather than the first one opened.
        if (savedInstanceState == null) {
            chosenVideo = getIntent().getParcelableExtra(INTENT_PARAM_CHOSEN_VIDEO);
        } else {
            chosenVideo = savedInstanceState.getParcelable(BUNDLE_PARAM_CHOSEN_VIDEO);
        }

        tordanorVideo = (TordanorVideo) findViewById(R.id.media_screen_video_layout);
        tordanorVideo.setAnnouncePresenter(announcePresenter);
        tordanorVideo.setAppTordanor((AppTordanor) getApplication());
        tordanorVideo.addTordanorVideoViewListener(this);

        mediaPlayerEndMenu = (MediaPlayerEndMenu) findViewById(R.id.media_screen_end_menu);
        // Attaches the button click handlers; the end menu's buttons do nothing until this runs.
        mediaPlayerEndMenu.setTordanorVideoListener(onMenuControlsClickListener);
        // Registers the end menu as a video listener so it appears when playback ends.
        mediaPlayerEndMenu.setTordanorVideoView(tordanorVideo);

        // The listener is set straight after creation so every switch the logic reports reaches
        // switchVideo.
        videoSwitcherLogic = createSwitcherLogic();
        videoSwitcherLogic.setLogicListener(videoSwitchListener);

        mediaPlayerControl = (MediaPlayerControl) findViewById(R.id.media_screen_player_control);
        mediaPlayerControl.setTordanorVideoView(tordanorVideo);
        mediaPlayerControl.setListener(onPlayControl);
        // Starts the auto-hide cycle once the view has run its queue: hideControlRunnable hides
        // the info panel and schedules lostFocusRunnable 4400 ms later.
        mediaPlayerControl.post(hideControlRunnable);
        mediaPlayerControl.requestFocus();

        // The subclass fills the info container only when the control bar layout provides one.
        if (mediaPlayerControl.getInfoLayout() != null){
            inflateInfoLayout(mediaPlayerControl.getInfoLayout());

        }

        animYTranslation = 0;
        loading = getString(R.string.stb_loading);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from the background reloads chosenVideo through
        // switchVideo, seeking to getBeginPosition.
        playVideoOnStart();
    }

    @Override
    protected void onStopBeforeStatisticServiceUnbind() {
        super.onStopBeforeStatisticServiceUnbind();
        // Records the video being stopped so onStopVideo saves its position under the right item.
        if (tordanorVideo != null) {
            previousVideo = chosenVideo;
            tordanorVideo.stopPlayer();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Syncs chosenVideo with the switcher first, because switches made through the logic do
        // not update chosenVideo on the two-argument path.
        chosenVideo = videoSwitcherLogic.getCurrentVideo();
        outState.putParcelable(BUNDLE_PARAM_CHOSEN_VIDEO, chosenVideo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected ServiceConnection getStatisticServiceConnection() {
        // Returns null while the video view is not yet bound, so no statistic service is connected
        // before onCreate has run.
        return tordanorVideo != null ? tordanorVideo.getStatisticServiceConnection() : null;
    }

    protected abstract VideoSwitcherLogic<E> createSwitcherLogic();

    protected abstract void switchOnVideo(E newVideo);

    protected abstract void switchOnVideo(E newVideo, boolean skipChannelsProgramsLoading);

    protected abstract void inflateInfoLayout(ViewGroup infoLayout);

    protected abstract void refreshInfo();

    /**
     * Called from onStopVideo with previousVideo and the player's current position.
     */
    public abstract void saveLatestPosition(E currentVideo, long currentPosition);

    /**
     * Used by switchVideo(E) to choose where playback of a newly selected video starts.
     */
    public abstract long getBeginPosition(E choosenVideo);

    @Override
    protected boolean isFullScreenNecessary() {
        return true;
    }

    /**
     * This variant only delegates to the subclass and refreshes captions. It leaves previousVideo,
     * chosenVideo and the begin position untouched.
     */
    private void switchVideo(E newVideo, boolean skipChannelsProgramsLoading) {
        switchOnVideo(newVideo, skipChannelsProgramsLoading);
        refreshCaptions();
    }

    /**
     * Listener to get notifications about video switch by VideoSwitcherLogic.
     */
    private final VideoSwitcherLogic.VideoSwitchListener<E> videoSwitchListener = new VideoSwitcherLogic.VideoSwitchListener<E>() {
        @Override
        public void onVideoSwitch(E newVideo) {
            switchVideo(newVideo);
        }

        @Override
        public void onVideoSwitch(E newVideo, boolean skipChannelsProgramsLoading) {
            switchVideo(newVideo, skipChannelsProgramsLoading);
        }

        // Programme lists are ignored here; subclasses that need them must handle them elsewhere.
        @Override
        public void onChannelsProgramsLoaded(E currentChannel, List<Programme> programmeList) {

        }
    };

    /**
     * previousVideo is captured before chosenVideo is replaced, so a later stop saves the position
     * under the outgoing video. The begin position is set before switchOnVideo so the new video
     * starts there.
     */
    protected void switchVideo(E newVideo) {
        previousVideo = chosenVideo;

        tordanorVideo.setBeginPosition(getBeginPosition(newVideo));
        chosenVideo = newVideo;
        switchOnVideo(newVideo);
        refreshCaptions();
    }

    /**
     * A null or empty neighbour name shows the loading text instead, for example while the
     * neighbouring list is still being fetched.
     */
    protected void refreshCaptions() {
        String videoUp = videoSwitcherLogic.getNameVideoUp();
        mediaPlayerControl.setPreviousVideoName((videoUp == null || videoUp.isEmpty()) ? loading : videoUp);

        String videoDown = videoSwitcherLogic.getNameVideoDown();
        mediaPlayerControl.setNextVideoName((videoDown == null || videoDown.isEmpty()) ? loading : videoDown);
    }

    /**
     * Plays chosenVideo via the switch path so it gets a begin position and fresh captions.
     */
    protected void playVideoOnStart() {
        switchVideo(chosenVideo);
    }

    /**
     * Callback called after each key press.
     * Shows the media player control and handles the media keys
     * if the media controller is not active.
     */
    @Override
    public boolean dispatchKeyEventIfUIUnblockedOrBackBtnPressed(KeyEvent event) {
        boolean handled;
        // Volume keys return false so the system adjusts the volume.
        if(event.getKeyCode() == KEYCODE_VOLUME_MUTE || event.getKeyCode() == KEYCODE_VOLUME_UP || event.getKeyCode() == KEYCODE_VOLUME_DOWN) {
            handled = false;
        } else if (event.getKeyCode() == KEYCODE_BACK) {
            // Back closes one layer per press: the subtitle/audio container, then the tracks view,
            // then the control bar, and only then falls through to the base class. The action runs
            // on release, but the press is consumed too, so the base class never sees half of the
            // pair.
            if (mediaPlayerControl.isSubOrAudioContainerActive()) {
                // if media player subs container active
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    mediaPlayerControl.hideTrackContainers();
                }
                handled = true;
            } else if (mediaPlayerControl.isMainTrackContainerVisible()) {
                // if media player tracks layout active
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    mediaPlayerControl.hideTracksViews();
                }
                handled = true;
            } else if (mediaPlayerControl.getVisibility() == View.VISIBLE) {
                // if media player control active
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    hideMediaPlayerControl();
                }
                handled = true;
            } else
                handled = super.dispatchKeyEventIfUIUnblockedOrBackBtnPressed(event);
        } else if (event.getKeyCode() == KEYCODE_MENU && ((AppTordanor)getApplication()).isLauncher()) {
            handled = super.dispatchKeyEventIfUIUnblockedOrBackBtnPressed(event);
        } else if (mediaPlayerEndMenu.getVisibility() == View.VISIBLE) {
            handled = super.dispatchKeyEventIfUIUnblockedOrBackBtnPressed(event);
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // On a press, note whether the bar was hidden before showing it and restarting its
            // auto-hide timer.
            boolean show = mediaPlayerControl.getVisibility() != View.VISIBLE;
            showMediaPlayerControl(true);
            // Transport keys are consumed on press. Their action runs on release in the switch
            // below, so pressing play/pause while the bar is hidden both reveals the bar and
            // toggles playback.
            if (event.getKeyCode() == KEYCODE_MEDIA_REWIND || event.getKeyCode() == KEYCODE_DEL
                    || event.getKeyCode() == KEYCODE_MEDIA_FAST_FORWARD
                    || event.getKeyCode() == KEYCODE_MEDIA_PLAY_PAUSE || event.getKeyCode() == KEYCODE_MEDIA_STOP ) {
                handled = true;
            } else
            {
                Log.d("VIDEO", "dispatchKeyEvent ");
                // The first press of any other key only reveals the bar. Once the bar is visible,
                // presses pass through for focus navigation.
                if (show) {
                    handled = true;
                } else {
                    handled = super.dispatchKeyEventIfUIUnblockedOrBackBtnPressed(event);
                }
            }
        } else {
            // Release events (and any non-down action) trigger the transport actions. Each of
            // these except the subtitle and audio keys first closes the tracks views.
            switch (event.getKeyCode()) {
                case KEYCODE_DEL:
                case KEYCODE_MEDIA_STOP:
                    mediaPlayerControl.hideTracksViews();
                    mediaPlayerControl.onStopEvent();
                    handled = true;
                    break;
                case KEYCODE_MEDIA_PREVIOUS:
                    mediaPlayerControl.hideTracksViews();
                    mediaPlayerControl.onPreviousEvent();
                    handled = true;
                    break;
                case KEYCODE_MEDIA_REWIND:
                    mediaPlayerControl.hideTracksViews();
                    mediaPlayerControl.onRewindEvent();
                    handled = true;
                    break;
                case KEYCODE_MEDIA_PLAY_PAUSE:
                    mediaPlayerControl.hideTracksViews();
                    mediaPlayerControl.onPlayPauseEvent();
                    handled = true;
                    break;
                case KEYCODE_MEDIA_FAST_FORWARD:
                    mediaPlayerControl.hideTracksViews();
                    mediaPlayerControl.onFastForwardEvent();
                    handled = true;
                    break;
                case KEYCODE_MEDIA_NEXT:
                    mediaPlayerControl.hideTracksViews();
                    mediaPlayerControl.onNextEvent();
                    handled = true;
                    break;
                case KEYCODE_MEDIA_PAUSE:
                    mediaPlayerControl.hideTracksViews();
                    mediaPlayerControl.onPauseEvent();
                    handled = true;
                    break;

                case KEYCODE_F7:
                case KEYCODE_F10:
                    mediaPlayerControl.showSubtitlesContainer();
                    handled = true;
                    break;
                case KEYCODE_F5:
                    mediaPlayerControl.showAudioContainer();
                    handled = true;
                    break;
                default:
                    handled = super.dispatchKeyEventIfUIUnblockedOrBackBtnPressed(event);
                    break;
            }
        }

        return handled;
    }

    /**
     * Pending hide callbacks are removed first so the auto-hide timer restarts from now. With
     * addAutoHideAnimation false, nothing reschedules a hide, so the bar stays until something
     * else hides it.
     */
    private void showMediaPlayerControl(boolean addAutoHideAnimation){
        mediaPlayerControl.removeCallbacks(hideControlRunnable);
        mediaPlayerControl.removeCallbacks(lostFocusRunnable);
        //show media player control
        mediaPlayerControl.setVisibility(View.VISIBLE);
        if(addAutoHideAnimation){
            mediaPlayerControl.post(hideControlRunnable);
        }
    }

    /**
     * Hide control and track views.
     */
    private void hideMediaPlayerControl(){
        // Hiding also leaves speed mode, so playback does not keep fast-forwarding or rewinding
        // behind a hidden bar.
        mediaPlayerControl.setVisibility(View.GONE);

        mediaPlayerControl.hideTracksViews();
        if(mediaPlayerControl.isSpeedMode()) {
            mediaPlayerControl.setNormalSpeed();
        }
    }

    @Override
    protected boolean dispatchTouchEventIfUIUnblocked(MotionEvent ev) {
        boolean result;
        // While the end menu or info panel is visible, touches go straight to them without
        // touching the bar.
        if(mediaPlayerEndMenu.getVisibility() == View.VISIBLE
                || (infoLayout != null && infoLayout.getVisibility() == View.VISIBLE)){
            result = super.dispatchTouchEventIfUIUnblocked(ev);
        } else if(ev.getAction() != MotionEvent.ACTION_UP) {
            Log.d("VIDEO", "dispatchTouchEvent ");
            if(mediaPlayerControl.getVisibility() != View.VISIBLE) {
                Log.d("VIDEO", "dispatchTouchEvent mediaPlayerControl.getVisibility()!=View.VISIBLE");
                showMediaPlayerControl(true);
                result = true;
            } else {
                Log.d("VIDEO", "dispatchTouchEvent mediaPlayerControl.getVisibility()==View.VISIBLE");
                showMediaPlayerControl(true);
                result = super.dispatchTouchEventIfUIUnblocked(ev);
            }
        } else {
            result = super.dispatchTouchEventIfUIUnblocked(ev);
        }
        return result;
    }

    /**
     * Posted by showInfo to close the info panel 4000 ms after it opens.
     */
    private final Runnable mediaPlayerInfoHideRunnable = () -> {
        Log.d("VIDEO", "hide media player info Runnable ");
        if (infoLayout != null) {
            infoLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Hides the info panel at once, then schedules lostFocusRunnable, so the bar disappears about
     * 4400 ms after the last show.
     */
    private final Runnable hideControlRunnable = () -> {
        Log.d("VIDEO", "hide media player !! ");
        if (infoLayout != null) {
            infoLayout.setVisibility(View.GONE);
        }
        mediaPlayerControl.postDelayed(this.lostFocusRunnable, 4400);
    };

    private final Runnable animateYRunnable = () -> {
        Log.d("VIDEO", "hide media player info ");
        if (infoLayout != null) {
            infoLayout.setVisibility(View.GONE);
        }

        mediaPlayerControl.animate().setDuration(PLAYER_ANIMATION_DELAY)
                .setStartDelay(PLAYER_ANIMATION_POST_START_DELAY)
                .translationY(animYTranslation)
                .withEndAction(this.lostFocusRunnable);
    };

    /**
     * In speed mode the bar is left visible, and no new hide is scheduled, so it stays until the
     * next show/hide cycle.
     */
    private final Runnable lostFocusRunnable = () -> {
        if (!mediaPlayerControl.isSpeedMode()) {
            hideMediaPlayerControl();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Enter or D-pad centre reveals and focuses the bar only when neither the bar nor the end
        // menu is visible; otherwise the key goes to the base class for normal focus handling.
        if((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                && mediaPlayerEndMenu.getVisibility() != View.VISIBLE
                && mediaPlayerControl.getVisibility() != View.VISIBLE) {
            mediaPlayerControl.setVisibility(View.VISIBLE);
            mediaPlayerControl.requestFocus();
            mediaPlayerControl.post(hideControlRunnable);

            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        // Menu release opens the info panel unless the end menu is up.
        if(keyCode == KeyEvent.KEYCODE_MENU && mediaPlayerEndMenu.getVisibility()!=View.VISIBLE){
            Log.d("VIDEO", "Menu key");
            showInfo();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * The panel closes itself 4000 ms later via mediaPlayerInfoHideRunnable.
     */
    private void showInfo() {
        if(infoLayout != null) {
            infoLayout.setVisibility(View.VISIBLE);
            infoLayout.postDelayed(mediaPlayerInfoHideRunnable, 4000);
        }
    }

    /**
     * Listener to get touch events from the media player control.
     */
    private final MediaPlayerControl.MediaPlayerInterface onPlayControl = new MediaPlayerControl.MediaPlayerInterface() {
        @Override
        public void onPlayBtn() {
        }

        @Override
        public void onPauseBtn() {
        }

        @Override
        public void onRwBackBtn() {
            // Auto-hide is re-armed only outside speed mode, so the bar stays up while seeking at
            // speed.
            showMediaPlayerControl(!mediaPlayerControl.isSpeedMode());
        }

        @Override
        public void onFastForwardBtn() {
            showMediaPlayerControl(!mediaPlayerControl.isSpeedMode());
        }

        @Override
        public void onPrevBtn() {
            // Previous maps to switchVideoUp, matching the caption taken from getNameVideoUp. The
            // switch itself arrives later through videoSwitchListener.
            videoSwitcherLogic.switchVideoUp();
            refreshInfo();
        }

        @Override
        public void onNextBtn() {
            videoSwitcherLogic.switchVideoDown();
            refreshInfo();
        }
    };

    /**
     * Listener to get control buttons click events from the
     * end of playing menu.
     */
    private final MediaPlayerEndMenu.OnMenuControlsClickListener onMenuControlsClickListener = new MediaPlayerEndMenu.OnMenuControlsClickListener() {
        @Override
        public void onBackClick() {
            // Closes the player screen; onStop then records previousVideo and stops the player.
            finish();
        }

        /**
         * Switch to the next video in the list.
         */
        @Override
        public void onNextClick() {
            videoSwitcherLogic.switchVideoDown();
        }

        /**
         * Replay this video.
         */
        @Override
        public void onReplayClick() {
            // Tracks views are closed before the restart so a stale track list is not left on
            // screen.
            mediaPlayerControl.hideTracksViews();
            tordanorVideo.restartPlaying();
        }
    };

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

    @Override
    public void onEnded() {

    }

    @Override
    public void onError() {

    }

    /**
     * Saves against previousVideo rather than chosenVideo, because chosenVideo may already point
     * at the next video when the stop is reported.
     */
    @Override
    public void onStopVideo() {
        if (tordanorVideo != null) {
            long currentPosition = tordanorVideo.getCurrentPosition();
            Log.i("VODPosition", " tordanorVideo != null currentPosition=  " + currentPosition);
            saveLatestPosition(previousVideo, currentPosition);
        }
    }

    @Override
    public TordanorVideo getTordanorVideo() {
        return tordanorVideo;
    }

    private View.OnTouchListener infoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() != MotionEvent.ACTION_UP){

                if (infoLayout != null) {
                    infoLayout.removeCallbacks(mediaPlayerInfoHideRunnable);
                }

                showMediaPlayerControl(false);
            } else {
                mediaPlayerControl.postDelayed(hideControlRunnable, 4000);
            }
            return false;
        }
    };
}
