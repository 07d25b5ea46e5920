/*
 * Plays one VOD item, or its trailer, in a video view, with a control bar over it and a menu shown
 * when playback ends. The host activity acts as the switcher: it picks the previous or next item
 * and calls back through videoSwitchListener, which funnels into switchOnVideo. Buttons on the
 * control bar and the end menu drive either the video view or the switcher. The current item,
 * position and pause flag live in fields, are written to the saved-state bundle, and are replayed
 * in onViewCreated. A runnable posted on the control bar hides it after a delay, and touches show
 * it again.
 */
package com.tordanor.android.mobile.ui.vod.play;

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
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.VodTrailer;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.common.PlayFragment;
import com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable;
import com.tordanor.android.mobile.ui.common.media.MediaPlayerControl;
import com.tordanor.android.mobile.ui.common.media.MediaPlayerEndMenu;
import com.tordanor.android.mobile.ui.common.media.VideoSwitcherLogicMobile;

import java.util.HashMap;
import java.util.List;

public class VodPlayFragment extends PlayFragment {

    /**
     * Bundle keys for the saved item, position and pause flag; restore reads the same constants,
     * so the stored key strings only need to stay unique.
     */
    public final static String KEY_CURRENT_VOD = "KEY_CURRENT_CATCHUP";
    public final static String KEY_CURRENT_POSITION = "KEY_CURRENT_POSITION";
    private static final String KEY_IS_PAUSE = "KEY_IS_PAUSED";
    /**
     * Milliseconds, as taken by View.postDelayed, before the control bar hides itself.
     */
    public static final int PLAYER_CONTROL_HIDE_DELAY = 1600;

    /**
     * Suffix added to a trailer's displayed name; it is read from resources in onAttach, before
     * any switch can happen.
     */
    private String trailerMarker;
    private Vod currentVod;
    /**
     * Last known playback position, captured in onPause and onSaveInstanceState and passed on as
     * the begin position of the next switch.
     */
    private long currentPosition;
    /**
     * Pause chosen by the user, kept across switches and restores; onPrepared re-applies it so a
     * freshly prepared video stays paused.
     */
    private boolean isPause;

    /**
     * The host activity, cast in onAttach; it decides which item comes next or previous and
     * whether the navigation buttons apply.
     */
    VideoSwitcherLogicMobile<Vod> videoSwitcherLogic;
    private FullScreenVideoSettable fullScreenVideoSettable;

    private TextView vodName;
    private TordanorVideo tordanorVideo;
    private MediaPlayerControl mediaPlayerControl;
    private MediaPlayerEndMenu mediaPlayerEndMenu;


    /**
     * Returns true so the view consumes the whole gesture; only the initial ACTION_DOWN re-shows
     * the bar and restarts its hide timer.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                showMediaPlayerControl(true);
            }
            return true;
        }
    };
    /**
     * Posted on mediaPlayerControl, so it is removed and reposted through that same view.
     */
    private final Runnable hideControlRunnable = new Runnable() {
        @Override
        public void run() {
            hideMediaPlayerControl();
        }
    };
    /**
     * Both buttons clear isPause first, otherwise onPrepared would pause the next or replayed
     * video straight away.
     */
    private final MediaPlayerEndMenu.MediaPlayerEndMenuInterface onEndMenuControl = new MediaPlayerEndMenu.MediaPlayerEndMenuInterface() {
        @Override
        public void onNextBtn() {
            isPause = false;
            videoSwitcherLogic.switchVideoDown();
        }

        @Override
        public void onReplayBtn() {
            isPause = false;
            tordanorVideo.restartPlaying();
        }
    };
    /**
     * Prev maps to switchVideoUp and next to switchVideoDown on the switcher; play and pause also
     * record the user's choice in isPause.
     */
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
            // Flips the lock to the opposite of the current state, so repeated presses alternate
            // between full screen and normal.
            if(fullScreenVideoSettable != null) {
                fullScreenVideoSettable.setLockFullScreenVideo(!fullScreenVideoSettable.isVideoFullScreen());
            }
        }

        @Override
        public void onExitLiveRewind() {

        }

        @Override
        public void onDispatchTouchEvent(MotionEvent ev) {
            // Any touch inside the bar restarts the hide countdown, so the bar stays up while the
            // user is working with it.
            showMediaPlayerControl(true);
        }

        @Override
        public void onSeekStopTrackingTouch(int progress, int max) {

        }

        @Override
        public void onUserSeekChange(int progress, int max) {
            // Seek progress goes straight to seekTo, so the seek bar's scale must match the
            // video's position units.
            tordanorVideo.seekTo(progress);
        }
    };

    private final VideoSwitcherLogic.VideoSwitchListener<Vod> videoSwitchListener = new VideoSwitcherLogic.VideoSwitchListener<Vod>() {
        @Override
        public void onVideoSwitch(Vod video) {
            switchOnVideo(video);
        }

        @Override
        public void onVideoSwitch(Vod video, boolean isTrailer) {
            // A trailer is played only when one is requested and the item allows trailers;
            // otherwise the full item plays.
            if (isTrailer && video.isTrailersEnabled()) {
                switchOnVideo(new VodTrailer(video));
            } else {
                switchOnVideo(video);
            }
            // Navigation buttons are re-evaluated because the new item may sit at either end of
            // the switcher's list.
            visibilityControlButtonsConfigure();
        }

        @Override
        public void onChannelsProgramsLoaded(Vod item, List<Programme> programmeList) {

        }
    };

    /**
     * Hides the end menu on every playback event except onEnded, so the menu appears only once a
     * video has finished.
     */
    private final TordanorVideo.VideoListener onTordanorPreparedListener = new TordanorVideo.VideoListener() {

        @Override
        public void onStartVideo() {
            mediaPlayerEndMenu.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPauseVideo() {

        }

        @Override
        public void onPrepared() {
            // For example, after a restore with isPause true, the video prepares, starts, and is
            // paused here at the restored position.
            if (isPause) tordanorVideo.pause();
            mediaPlayerEndMenu.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onError() {
            mediaPlayerEndMenu.setVisibility(View.INVISIBLE);
            Log.d("Restart", " onTordanorPreparedListener onError");
        }

        @Override
        public void onEnded() {
            // The end menu offers "next" only when the switcher shows navigation at all.
            mediaPlayerEndMenu.isShowNextVideosButton(videoSwitcherLogic.isShowNavigationButtons());
            mediaPlayerEndMenu.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopVideo() {
            mediaPlayerEndMenu.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onSwitch() {
            mediaPlayerEndMenu.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onTracksListReceived(HashMap<TrackType, List<Track>> tracksMap) {

        }
    };


    public VodPlayFragment() {
        Log.d("VodPlayFragment", "VodPlayFragment()" + this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Loaded here because switchOnVideo can run as soon as the listener below is registered.
        trailerMarker = context.getResources().getString(R.string.trailer_marker);

        // The context must be the host activity and must implement both interfaces; a failed cast
        // surfaces as a ClassCastException naming the expected type.
        try {
            videoSwitcherLogic = (VodPlayActivityMobile) context;
        } catch (Exception ignore) {
            throw new ClassCastException("should be VideoSwitcherLogic ");
        }
        videoSwitcherLogic.setLogicListener(videoSwitchListener);

        try {
            fullScreenVideoSettable = (FullScreenVideoSettable) context;
        } catch (Exception e) {
            throw new ClassCastException("should be FullScreenVideoSettable ");
        }

        Log.d("VodPlayFragment", "onAttach  context" + context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("VodPlayFragment", "onCreate savedInstSt" + savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mob_play_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The video view is set up first because the control bar is bound to it below.
        tordanorVideo = view.findViewById(R.id.tordanor_video);
        tordanorVideo.addTordanorVideoViewListener(onTordanorPreparedListener);

        mediaPlayerControl = view.findViewById(R.id.media_screen_player_control);
        tordanorVideo.setAppTordanor((AppTordanor) getActivity().getApplicationContext());
        mediaPlayerControl.setTordanorVideoView(tordanorVideo);
        mediaPlayerControl.setListener(onPlayControl);
        // Starts the first hide countdown, so the bar shows briefly when the view appears.
        mediaPlayerControl.postDelayed(hideControlRunnable, PLAYER_CONTROL_HIDE_DELAY);
        mediaPlayerControl.requestFocus();
        vodName = mediaPlayerControl.getInfoLayout().findViewById(R.id.media_screen_info_video_name);
        visibilityControlButtonsConfigure();

        vodName = mediaPlayerControl.getInfoLayout().findViewById(R.id.media_screen_info_video_name);

        // The end menu must be found before switchOnVideo runs below, since that method writes the
        // item name into it.
        mediaPlayerEndMenu = (MediaPlayerEndMenu) view.findViewById(R.id.media_screen_end_menu);
        mediaPlayerEndMenu.setListener(onEndMenuControl);
        Log.d("VodPlayFragment", "onViewCreated new video & control " + tordanorVideo);

        if (savedInstanceState != null) {
            isPause = savedInstanceState.getBoolean(KEY_IS_PAUSE, false);
        }

        view.setOnTouchListener(touchListener);
        Vod latestVod;
        // A non-null field means this instance outlived its view, for example on the back stack,
        // so its own state wins. Otherwise the bundle is used: after recreation with a saved
        // position of 42000, switchOnVideo(vod, 42000) resumes there.
        if (currentVod == null && savedInstanceState != null) {
            latestVod = savedInstanceState.getParcelable(KEY_CURRENT_VOD);
            currentPosition = savedInstanceState.getLong(KEY_CURRENT_POSITION, 0);
        } else {
            latestVod = currentVod;
        }
        if (latestVod != null) {
            // cleared so that switchOnVideo does not skip the same video on the new view
            currentVod = null;
            switchOnVideo(latestVod, currentPosition);
        }

        Log.d("VodPlayFragment", "onViewCreated savedInstSt" + savedInstanceState + "\n currentvod= " + currentVod + " isPause " + isPause);
    }


    @Override
    public void onResume() {
        super.onResume();
        // A paused or stopped video keeps the bar visible with no auto-hide.
        if (!tordanorVideo.isPlaying()) {
            showMediaPlayerControl(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved before pausing so the later restore or resume starts where the
        // user left off.
        currentPosition = tordanorVideo.getCurrentPosition();
        Log.d("VodPlayFragment", "onPause() currentVod = " + currentVod + "\nvideo = " + currentVod + "\ncurrentPosition " + currentPosition);
        tordanorVideo.pause();
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.d("VodPlayFragment", "onStop() currentVod = " + currentVod + "\nvideo = " + currentVod + "\ncurrentPosition " + currentPosition);
    }

    @Nullable
    @Override
    protected ServiceConnection getStatisticServiceConnection() {
        return tordanorVideo != null ? tordanorVideo.getStatisticServiceConnection() : null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CURRENT_VOD, currentVod);
        // When not playing, the value stored by onPause or the last switch is kept.
        if (tordanorVideo.isPlaying()) {
            currentPosition = tordanorVideo.getCurrentPosition();
        }
        outState.putLong(KEY_CURRENT_POSITION, currentPosition);
        outState.putBoolean(KEY_IS_PAUSE, isPause);
        Log.d("VodPlayFragment", "onSaveInstanceState currentVod = " + currentVod + "\nvideo = " + currentVod + "\ncurrentPosition " + currentPosition);
    }


    private boolean switchOnVideo(Vod video) {
        // A switch through the listener always starts the new item from the beginning.
        return switchOnVideo(video, 0);
    }

    private boolean switchOnVideo(Vod video, long pos) {
        // Selecting the item that is already current (by equals) is a no-op and returns false, so
        // the same item is not restarted.
        if (currentVod != null && currentVod.equals(video)) {
            return false;
        }

        Log.d("VodPlayFragment", "currentVod = " + currentVod + "\nvideo = " + video + "\ncurrentPosition " + currentPosition + "\ngetActivity" + getActivity());
        currentVod = video;
        currentPosition = pos;

        // The begin position is set before the media object is switched, so playback of the new
        // item starts there.
        tordanorVideo.setBeginPosition(currentPosition);
        tordanorVideo.switchOnMediaObject(video);
        // The name is shown only once the control bar's info layout is bound; a trailer's name
        // gets the marker appended.
        if (vodName != null) {
            String name = video.getName();
            if (video instanceof VodTrailer) {
                name = video.getName() + trailerMarker;
            }
            vodName.setText(name);
        }
        mediaPlayerEndMenu.setCurrentNameTv(video);
        return true;
    }

    private void hideMediaPlayerControl() {
        // Focus is cleared before hiding, so the gone view no longer holds key input.
        mediaPlayerControl.clearFocus();
        mediaPlayerControl.setVisibility(View.GONE);
    }

    /**
     * The overall flag overrides the per-direction flags: with navigation on, next allowed and
     * prev not, next is shown and prev is hidden.
     */
    private void visibilityControlButtonsConfigure() {
        if (!videoSwitcherLogic.isShowNavigationButtons()) {
            mediaPlayerControl.hideNextNavigationButton();
            mediaPlayerControl.hidePrevNavigationButton();
        } else {
            if (videoSwitcherLogic.isShowNextNavigationButton()) {
                mediaPlayerControl.showNextNavigationButton();
            } else {
                mediaPlayerControl.hideNextNavigationButton();
            }

            if (videoSwitcherLogic.isShowPrevNavigationButton()) {
                mediaPlayerControl.showPrevNavigationButton();
            } else {
                mediaPlayerControl.hidePrevNavigationButton();
            }
        }
    }

    private void showMediaPlayerControl(boolean isNeedHide) {
        // Removing the pending hide first leaves at most one hide scheduled, so repeated calls
        // push the hide back instead of stacking it.
        mediaPlayerControl.removeCallbacks(hideControlRunnable);
        // While the end menu is showing, the bar is not made visible, but a hide can still be
        // scheduled.
        if (mediaPlayerEndMenu.getVisibility() != View.VISIBLE) {
            mediaPlayerControl.setVisibility(View.VISIBLE);
        }
        // With false, the bar stays until another call schedules a hide, as onResume does for a
        // video that is not playing.
        if (isNeedHide) {
            mediaPlayerControl.postDelayed(hideControlRunnable, PLAYER_CONTROL_HIDE_DELAY);
        }
    }
}
