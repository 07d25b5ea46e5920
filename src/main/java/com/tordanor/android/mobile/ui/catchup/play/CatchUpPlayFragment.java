/*
 * Runs the catch-up video player screen. It binds a video view, an auto-hiding control bar and an
 * end-of-video menu, and plays whichever catch-up item the host activity's video switcher
 * supplies. onAttach requires the host to be both the switcher and a full-screen setter, and
 * registers a listener so that previous and next requests come back as onVideoSwitch calls into
 * switchOnVideo. The current item, playback position and pause flag live in fields. They are
 * written to the instance Bundle and read back in onViewCreated, which then starts playback from
 * the saved position.
 */
package com.tordanor.android.mobile.ui.catchup.play;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.common.PlayFragment;
import com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable;
import com.tordanor.android.mobile.ui.common.media.MediaPlayerControl;
import com.tordanor.android.mobile.ui.common.media.MediaPlayerEndMenu;

import java.util.HashMap;
import java.util.List;

public class CatchUpPlayFragment extends PlayFragment {
    /**
     * Milliseconds the control bar stays up before hideControlRunnable hides it, so 1600 means 1.6
     * s after the last touch.
     */
    public static final int PLAYER_CONTROL_HIDE_DELAY = 1600;
    public static final String KEY_CURRENT_CATCHUP = "KEY_CURRENT_CATCHUP";
    public static final String KEY_CURRENT_POSITION = "KEY_CURRENT_POSITION";
    private static final String KEY_IS_PAUSE = "KEY_IS_PAUSED";
    private CatchupHelper currentCatchUp;
    private TordanorVideo tordanorVideo;
    /**
     * Assigned in onAttach from the host context; used to fetch the current item and to step to
     * the previous or next one.
     */
    VideoSwitcherLogic<CatchupHelper> videoSwitcherLogic;
    private FullScreenVideoSettable fullScreenVideoSettable;
    private View view;
    private MediaPlayerControl mediaPlayerControl;
    private MediaPlayerEndMenu mediaPlayerEndMenu;
    private TextView catchUpName;

    /**
     * Playback offset as returned by TordanorVideo.getCurrentPosition; captured on pause and on
     * save, and passed to setBeginPosition when an item is switched on.
     */
    private long currentPosition;

    /**
     * Set only by the pause button; play, replay, previous and next clear it, and onPrepared reads
     * it to keep a newly prepared video paused.
     */
    private boolean isPause;

    public CatchUpPlayFragment() {
        Log.d("CatchUpPlayFragment", "CatchUpPlayFragment()" + this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast targets CatchUpPlayActivityMobile, so any other host fails here and the
        // ClassCastException is rethrown with a message.
        try {
            videoSwitcherLogic = (CatchUpPlayActivityMobile) context;
        } catch (Exception e) {
            throw new ClassCastException("should be VideoSwitcherLogic <CatchUpHelper>");
        }
        // Previous and next results from the switcher now arrive through videoSwitchListener and
        // reach switchOnVideo.
        videoSwitcherLogic.setLogicListener(videoSwitchListener);
        try {
            fullScreenVideoSettable = (FullScreenVideoSettable) context;
        } catch (Exception e) {
            throw new ClassCastException("should be FullScreenVideoSettable ");
        }
        Log.d("CatchUpPlayFragment", "onAttach  context" + context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CatchUpPlayFragment", "onCreate savedInstSt" + savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mob_play_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tordanorVideo = view.findViewById(R.id.tordanor_video);
        tordanorVideo.addTordanorVideoViewListener(onTordanorPreparedListener);
        tordanorVideo.setAppTordanor((AppTordanor) getActivity().getApplicationContext());

        mediaPlayerControl = view.findViewById(R.id.media_screen_player_control);

        mediaPlayerControl.setTordanorVideoView(tordanorVideo);
        mediaPlayerControl.setListener(onPlayControl);
        // Schedules the first auto-hide, so the bar shown when the screen opens disappears after
        // PLAYER_CONTROL_HIDE_DELAY.
        mediaPlayerControl.postDelayed(hideControlRunnable, PLAYER_CONTROL_HIDE_DELAY);
        mediaPlayerControl.requestFocus();

        // Read before the video is switched on further down, so onPrepared already sees the
        // restored pause state.
        if (savedInstanceState != null) {
            isPause = savedInstanceState.getBoolean(KEY_IS_PAUSE, false);
        }

        // The title view sits inside the control bar's info layout, so it shows and hides together
        // with the bar.
        catchUpName = mediaPlayerControl.getInfoLayout().findViewById(R.id.media_screen_info_video_name);

        mediaPlayerEndMenu = view.findViewById(R.id.media_screen_end_menu);
        mediaPlayerEndMenu.setListener(onEndMenuControl);

        Log.d("CatchUpPlayFragment", "onViewCreated new video & control " + tordanorVideo);
        Log.d("CatchUpPlayFragment", "onViewCreated savedInstSt" + savedInstanceState +
                "\n current catchup= " + currentCatchUp);
        view.setOnTouchListener(touchListener);

        CatchupHelper latestCatchUp;

        // There are three cases. A recreated fragment with no item but a Bundle takes the item and
        // position from the Bundle. A fresh start with no Bundle asks the switcher for its current
        // video at position 0. A field already set alongside a Bundle reuses that item and keeps
        // currentPosition.
        if (currentCatchUp == null && savedInstanceState != null) {
            latestCatchUp = savedInstanceState.getParcelable(KEY_CURRENT_CATCHUP);
            currentPosition = savedInstanceState.getLong(KEY_CURRENT_POSITION, 0);
        } else {
            if (savedInstanceState == null) {
                if (videoSwitcherLogic != null) {
                    currentCatchUp = videoSwitcherLogic.getCurrentVideo();
                    currentPosition = 0;
                }
            }
            latestCatchUp = currentCatchUp;
        }

        if (latestCatchUp != null) {
            // Clearing the field defeats switchOnVideo's same-item check, which would otherwise
            // skip loading the item into the new video view.
            currentCatchUp = null;
            switchOnVideo(latestCatchUp, currentPosition);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A paused or not-yet-started video keeps the bar shown with no auto-hide, so play stays
        // reachable.
        if (!tordanorVideo.isPlaying()) {
            showMediaPlayerControl(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is read before pausing so that onSaveInstanceState and a later
        // onViewCreated can resume from it.
        currentPosition = tordanorVideo.getCurrentPosition();
        tordanorVideo.pause();

        Log.d("CatchUpPlayFragment", "onPause() currentCatchUp = " + currentCatchUp
                + "\nvideo = " + currentCatchUp
                + "\ncurrentPosition " + currentPosition);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("CatchUpPlayFragment", "onStop() currentCatchUp = " + currentCatchUp
                + "\nvideo = " + currentCatchUp
                + "\ncurrentPosition " + currentPosition);
    }

    @Nullable
    @Override
    protected ServiceConnection getStatisticServiceConnection() {
        // Null until onViewCreated has assigned tordanorVideo.
        return tordanorVideo != null ? tordanorVideo.getStatisticServiceConnection() : null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CURRENT_CATCHUP, currentCatchUp);
        // The position is refreshed only while playing; when paused, the value captured in onPause
        // is kept.
        if (tordanorVideo != null && tordanorVideo.isPlaying()) {
            currentPosition = tordanorVideo.getCurrentPosition();
        }

        outState.putLong(KEY_CURRENT_POSITION, currentPosition);
        outState.putBoolean(KEY_IS_PAUSE, isPause);

        Log.d("CatchUpPlayFragment", "onSaveInstanceState currentCatchUp = " + currentCatchUp
                + "\nvideo = " + currentCatchUp
                + "\ncurrentPosition " + currentPosition);
    }

    /**
     * A switched-to item always starts from position 0.
     */
    private boolean switchOnVideo(CatchupHelper video) {
        return switchOnVideo(video, 0);
    }

    /**
     * Returns false and does nothing when video equals the current item. Otherwise it records the
     * item and position, and sets the begin position before switchOnMediaObject so playback starts
     * there. It then updates the end-menu name and the title.
     */
    private boolean switchOnVideo(CatchupHelper video, long position) {
        boolean isSwitched = true;
        if (currentCatchUp != null && currentCatchUp.equals(video)) {
            isSwitched = false;
        } else {
            Log.d("CatchUpPlayFragment", "currentCatchUp = " + currentCatchUp
                    + "\nvideo = " + video
                    + "\ncurrentPosition " + currentPosition);
            currentCatchUp = video;
            currentPosition = position;
            tordanorVideo.setBeginPosition(currentPosition);
            tordanorVideo.switchOnMediaObject(video);
            mediaPlayerEndMenu.setCurrentNameTv(video);
            if (catchUpName != null) {
                // The title shows the programme name when it is usable and falls back to the
                // formatted catch-up time string otherwise.
                if (UtilsCore.isProgrammNameNotEmptyOrNA(currentCatchUp)) {
                    catchUpName.setText(video.getName());
                } else {
                    String timeString = DateFormatUtils.formCatchUpTimeString(getContext(), currentCatchUp);
                    catchUpName.setText(timeString);
                }
            }
        }
        return isSwitched;
    }

    private void hideMediaPlayerControl() {
        mediaPlayerControl.clearFocus();
        mediaPlayerControl.setVisibility(View.GONE);
    }

    private void showMediaPlayerControl(boolean startHideAnimation) {
        // Cancels any pending hide, so each touch restarts the delay instead of an earlier hide
        // firing early.
        mediaPlayerControl.removeCallbacks(hideControlRunnable);

        // The bar is not shown while the end menu is visible, so the two never overlap.
        if (mediaPlayerEndMenu.getVisibility() != View.VISIBLE) {
            mediaPlayerControl.setVisibility(View.VISIBLE);
        }

        // Passing false leaves the bar up with no timer, which is how onResume uses it for a
        // non-playing video.
        if (startHideAnimation)
            mediaPlayerControl.postDelayed(hideControlRunnable, PLAYER_CONTROL_HIDE_DELAY);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showMediaPlayerControl(true);
                // The touch is consumed only when the bar is still not visible afterwards, as
                // happens while the end menu is shown.
                return mediaPlayerControl.getVisibility() != View.VISIBLE;
            } else {
                return false;
            }
        }
    };

    private final Runnable hideControlRunnable = new Runnable() {
        @Override
        public void run() {
            hideMediaPlayerControl();
        }
    };

    private final MediaPlayerEndMenu.MediaPlayerEndMenuInterface onEndMenuControl = new MediaPlayerEndMenu.MediaPlayerEndMenuInterface() {
        @Override
        public void onReplayBtn() {
            isPause = false;
            // Replays the same item in place; no switch happens, so currentCatchUp and the title
            // stay unchanged.
            tordanorVideo.restartPlaying();

        }

        @Override
        public void onNextBtn() {
            isPause = false;
            // The next item is not set here; it comes back through
            // videoSwitchListener.onVideoSwitch.
            videoSwitcherLogic.switchVideoDown();
        }
    };

    private final MediaPlayerControl.MediaPlayerInterface onPlayControl = new MediaPlayerControl.MediaPlayerInterface() {
        @Override
        public void onPrevBtn() {
            isPause = false;
            videoSwitcherLogic.switchVideoUp();
        }

        @Override
        public void onPlayBtn() {
            isPause = false;
            tordanorVideo.start();
        }

        @Override
        public void onPauseBtn() {
            isPause = true;
            tordanorVideo.pause();
        }

        @Override
        public void onNextBtn() {
            isPause = false;
            videoSwitcherLogic.switchVideoDown();
        }

        @Override
        public void onFullScreenBtn() {
            if (fullScreenVideoSettable != null) {
                // Requests the opposite of the current full-screen state.
                fullScreenVideoSettable.setLockFullScreenVideo(!fullScreenVideoSettable.isVideoFullScreen());
            }
        }

        @Override
        public void onDispatchTouchEvent(MotionEvent ev) {
            showMediaPlayerControl(true);
        }

        @Override
        public void onSeekStopTrackingTouch(int progress, int fullProgressValue) {
            // do nothing
        }

        @Override
        public void onUserSeekChange(int progress, int fullProgressValue) {
            // progress is passed directly to seekTo as the target position, and fullProgressValue
            // is ignored.
            tordanorVideo.seekTo(progress);
        }

        @Override
        public void onExitLiveRewind() {
            // do nothing
        }
    };

    private final VideoSwitcherLogic.VideoSwitchListener<CatchupHelper> videoSwitchListener = new VideoSwitcherLogic.VideoSwitchListener<CatchupHelper>() {
        @Override
        public void onChannelsProgramsLoaded(CatchupHelper video, List<Programme> programmes) {
            // do nothing;
        }

        @Override
        public void onVideoSwitch(CatchupHelper video) {
            // Both overloads start the item at position 0 and ignore switchByUser; an item equal
            // to the current one is skipped by switchOnVideo.
            switchOnVideo(video);
        }

        @Override
        public void onVideoSwitch(CatchupHelper video, boolean switchByUser) {
            switchOnVideo(video);
        }
    };

    private final TordanorVideo.VideoListener onTordanorPreparedListener = new TordanorVideo.VideoListener() {
        @Override
        public void onPauseVideo() {

        }

        @Override
        public void onStartVideo() {
            mediaPlayerEndMenu.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onError() {
            mediaPlayerEndMenu.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPrepared() {
            // Reapplies a user pause after preparation, for example when the Bundle restored
            // isPause as true, so playback stays paused.
            if (isPause) {
                tordanorVideo.pause();
            }
            mediaPlayerEndMenu.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onSwitch() {
            mediaPlayerEndMenu.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onStopVideo() {
            mediaPlayerEndMenu.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onEnded() {
            // The end menu appears only when playback ends; start, error, prepare, switch and stop
            // all hide it again.
            mediaPlayerEndMenu.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTracksListReceived(HashMap<TrackType, List<Track>> arg) {

        }

    };
}
