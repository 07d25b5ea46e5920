/*
 * Hosts live TV playback: the fragment inflates a layout holding a video view and a control
 * overlay, then turns overlay button presses into channel switching through the host activity's
 * switcher logic, pausing or stopping, and live-rewind seeks. The shared state is the current
 * channel, the stopped flag, the last rewind pair and the control mode. These are saved to the
 * instance-state bundle and read back in onViewCreated. onAttach must bind the host first, and
 * onViewCreated must set up the views before switchOnVideo runs. The overlay hides itself 1600 ms
 * after it is shown and comes back on touch.
 */
package com.tordanor.android.mobile.ui.tv.play;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.ProgrammeTime;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.ui.common.pincode.PinCodeClient;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.common.PlayFragment;
import com.tordanor.android.mobile.ui.common.media.FullScreenVideoSettable;
import com.tordanor.android.mobile.ui.common.media.MediaPlayerControl;

import java.util.HashMap;
import java.util.List;

/**
 * TV play fragment holder of tordanor player
 */

public class TVPlayFragment extends PlayFragment {
    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewCreated; the rewind pair
     * is stored as two separate ints.
     */
    public static final String KEY_CURRENT_REWIND_CHANNEL_ID = "KEY_CURRENT_REWIND_CHANNEL_ID";
    public static final String KEY_CURRENT_REWIND_COUNT = "KEY_CURRENT_REWIND_COUNT";
    public static final String KEY_TV_MODE_ORDINAL = "KEY_TV_MODE_ORDINAL";
    private static final String KEY_IS_STOPPED = "KEY_IS_STOPPED";

    private TordanorVideo tordanorVideo;
    private MediaPlayerControl mediaPlayerControl;
    private TextView channelName;

    private Channel currentChannel;
    /**
     * Set by the pause button and cleared by the other buttons; onPrepared pauses a freshly
     * prepared video while it is true.
     */
    private boolean isStopped;
    /**
     * The host activity, cast in onAttach; it supplies the current channel and up/down switching,
     * and reports switches back through videoSwitchListener.
     */
    VideoSwitcherLogic<Channel> videoSwitcherLogic;
    private MediaPlayerControl.TVMode latestTvControlMode;
    /**
     * Last rewind as (channel id, rewind count); -1 as the id means no channel recorded yet.
     * Example: a seek on channel 7 with count 4 stores (7, 4), and switching back to channel 7
     * calls dlrStream(4) again.
     */
    Pair<Integer, Integer> latestRewind = new Pair<>(-1, -1);

    private FullScreenVideoSettable fullScreenVideoSettable;

    /**
     * Posted on the control view with a 1600 ms delay, so the overlay hides after that idle time.
     */
    private final Runnable hideControlRunnable = new Runnable() {
        @Override
        public void run() {
            hideMediaPlayerControl();
        }
    };


    @Nullable
    private PinCodeClient externalPinCodeClient;
    /**
     * Forwards each pin-code callback to the host when the host implements PinCodeClient; after
     * onDetach clears the host reference, calls do nothing.
     */
    private PinCodeClient pinCodeClient = new PinCodeClient() {
        @Override
        public void setLocked(boolean lock) {
            if (externalPinCodeClient != null) {
                externalPinCodeClient.setLocked(lock);
            }

        }

        @Override
        public void setPinLogicPresenter(PinCodeLogicPresenter listener) {
            if (externalPinCodeClient != null) {
                externalPinCodeClient.setPinLogicPresenter(listener);
            }
        }

        @Override
        public void onPinPassed() {
            if (externalPinCodeClient != null) {
                externalPinCodeClient.onPinPassed();
            }
        }
    };


    private final MediaPlayerControl.MediaPlayerInterface onPlayControl = new MediaPlayerControl.MediaPlayerInterface() {

        @Override
        public void onPrevBtn() {
            isStopped = false;
            // The new channel arrives through videoSwitchListener, which calls switchOnVideo.
            videoSwitcherLogic.switchVideoUp();
        }

        @Override
        public void onPlayBtn() {
            isStopped = false;
            // In rewind mode only the rewind stream resumes. Otherwise currentChannel is cleared
            // so switchOnVideo's equality check passes and the same channel reloads, because
            // onPauseBtn stopped the player.
            if (MediaPlayerControl.TVMode.REWIND_TV.equals(mediaPlayerControl.getTvMode())) {
                tordanorVideo.startRewindPlay();
            } else {
                Channel latestChannel = videoSwitcherLogic.getCurrentVideo();
                currentChannel = null;
                switchOnVideo(latestChannel);
            }
        }

        @Override
        public void onPauseBtn() {
            isStopped = true;
            // Rewind mode pauses and keeps its position; live TV stops the player, which is why
            // play must switch the channel on again.
            if (MediaPlayerControl.TVMode.REWIND_TV.equals(mediaPlayerControl.getTvMode())) {
                tordanorVideo.pause();
            } else {
                tordanorVideo.stopPlayer();
            }
        }

        @Override
        public void onNextBtn() {
            isStopped = false;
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
            // Any touch shows the overlay and restarts the 1600 ms hide timer.
            showMediaPlayerControl(true);
        }

        @Override
        public void onUserSeekChange(int currentValue, int fullValue) {
        }

        @Override
        public void onSeekStopTrackingTouch(int currentValue, int fullValue) {
            // Turns the distance from the end of the bar into whole 30000-unit steps, rounding
            // down. The bar is fed in milliseconds from onRealOffsetChanged, so for example
            // fullValue 600000 and currentValue 510000 give 90000 / 30000 = 3.
            int curentRewindCount = (fullValue - currentValue) / 30000;
            latestRewind = new Pair<>((int) currentChannel.getId(), curentRewindCount);
            tordanorVideo.dlrStream(curentRewindCount);
        }

        @Override
        public void onExitLiveRewind() {
            // A count of -1 is recorded for the current channel and passed to dlrStream when
            // leaving live rewind.
            int curentRewindCount = -1;
            latestRewind = new Pair<>((int) currentChannel.getId(), curentRewindCount);
            tordanorVideo.dlrStream(curentRewindCount);
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN shows the overlay. Returning true consumes the whole gesture, so
            // later events of the gesture also reach this listener.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                showMediaPlayerControl(true);

            return true;
        }
    };

    /**
     * Only the single-argument onVideoSwitch acts; the other callbacks are left empty.
     */
    private final VideoSwitcherLogic.VideoSwitchListener<Channel> videoSwitchListener = new VideoSwitcherLogic.VideoSwitchListener<Channel>() {
        @Override
        public void onVideoSwitch(Channel channel) {
            switchOnVideo(channel);
        }

        @Override
        public void onVideoSwitch(Channel video, boolean isArchive) {

        }

        @Override
        public void onChannelsProgramsLoaded(Channel video, List<Programme> program) {

        }
    };
    private final TordanorVideo.VideoListener onTordanorPreparedListener = new TordanorVideo.VideoListener() {
        @Override
        public void onStartVideo() {

        }

        @Override
        public void onPauseVideo() {

        }

        @Override
        public void onPrepared() {
            // Keeps the user's stop in force when a video finishes preparing, for example after a
            // reload or a restore.
            if (isStopped) {
                tordanorVideo.pause();
            }
        }

        @Override
        public void onEnded() {

        }

        @Override
        public void onStopVideo() {

        }

        @Override
        public void onSwitch() {

        }

        @Override
        public void onError() {
            Log.d("Restart", " onTordanorPreparedListener onError");
        }

        @Override
        public void onTracksListReceived(HashMap<TrackType, List<Track>> trackListMap) {

        }
    };

    public TVPlayFragment() {
        Log.d("VodPlayFragment", "VodPlayFragment()" + this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must be TVPlayActivityMobile; a failed cast is rethrown as a
            // ClassCastException naming the interface.
            videoSwitcherLogic = (TVPlayActivityMobile) context;
        } catch (Exception e) {
            throw new ClassCastException("should be VideoSwitcherLogic ");
        }
        videoSwitcherLogic.setLogicListener(videoSwitchListener);

        try {
            fullScreenVideoSettable = (FullScreenVideoSettable) context;
        } catch (Exception e) {
            throw new ClassCastException("should be FullScreenVideoSettable ");
        }
        // The pin-code host is optional, unlike the two casts above.
        if (context instanceof PinCodeClient) {
            externalPinCodeClient = (PinCodeClient) context;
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mob_play_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tordanorVideo = (TordanorVideo) view.findViewById(R.id.tordanor_video);
        tordanorVideo.addTordanorVideoViewListener(onTordanorPreparedListener);
        tordanorVideo.setAppTordanor((AppTordanor) view.getContext().getApplicationContext());
        // Defaults to simple TV unless a saved state says rewind.
        latestTvControlMode = MediaPlayerControl.TVMode.SIMPLE_TV;
        if (savedInstanceState != null) {
            isStopped = savedInstanceState.getBoolean(KEY_IS_STOPPED, false);
            latestRewind = new Pair<>(savedInstanceState.getInt(KEY_CURRENT_REWIND_CHANNEL_ID, -1), savedInstanceState.getInt(KEY_CURRENT_REWIND_COUNT, -1));
            // Only the stored rewind ordinal restores rewind mode. Any other value, including a
            // missing key (getInt returns 0), falls back to SIMPLE_TV.
            latestTvControlMode = (MediaPlayerControl.TVMode.REWIND_TV.ordinal() == savedInstanceState.getInt(KEY_TV_MODE_ORDINAL)) ? MediaPlayerControl.TVMode.REWIND_TV : MediaPlayerControl.TVMode.SIMPLE_TV;
        }

        mediaPlayerControl = (MediaPlayerControl) view.findViewById(R.id.media_screen_player_control);
        if (MediaPlayerControl.TVMode.REWIND_TV.equals(latestTvControlMode)) {
            mediaPlayerControl.setRewindMode();
        } else {
            mediaPlayerControl.setTVMode();
        }

        mediaPlayerControl.setTordanorVideoView(tordanorVideo);
        mediaPlayerControl.setListener(onPlayControl);
        mediaPlayerControl.addPinCodeClient(pinCodeClient);
        // The first auto-hide of the overlay after the view is created.
        mediaPlayerControl.postDelayed(hideControlRunnable, 1600L);
        mediaPlayerControl.requestFocus();

        tordanorVideo.setRealOffsetObserver(new TordanorVideo.RealOffsetObserver() {
            @Override
            public void onRealOffsetChanged(long mils, long fullMils) {
                // Passes the length minus the offset, which matches onSeekStopTrackingTouch
                // measuring fullValue - currentValue. It then records the video's current rewind
                // count under the current channel id so the position can be saved.
                mediaPlayerControl.setVideoLength(fullMils - mils, fullMils);
                latestRewind = new Pair<>((int) currentChannel.getId(), tordanorVideo.getCountRewindCurrentChannel());
            }

            @Nullable
            @Override
            public ProgrammeTime onNextProgram(long mils) {
                // No next-programme time is supplied to the video.
                return null;
            }

            @Override
            public void onGetOutFromStartRewindBound(long mils) {
            }
        });
        // The title view inside the overlay's info layout; switchOnVideo checks it for null before
        // writing to it.
        channelName = (TextView) mediaPlayerControl.getInfoLayout().findViewById(R.id.media_screen_info_video_name);
        view.setOnTouchListener(touchListener);
    }

    /**
     * Does nothing and returns false when the channel equals currentChannel. Otherwise it loads
     * the channel, sets the title and control mode, then either replays the recorded rewind for a
     * matching channel id or resets the record to (id, -1).
     */
    private boolean switchOnVideo(Channel channel) {
        Log.d("Rewind", "switchOnVideo " + channel.getName() + " " + tordanorVideo.getCountRewindCurrentChannel());
        if (currentChannel == null || !currentChannel.equals(channel)) {
            currentChannel = channel;
            Log.d("Rewind", "switchOnVideo rewindPosition " + tordanorVideo.getCountRewindCurrentChannel());
            tordanorVideo.switchOnMediaObject(channel);
            if (channelName != null) {
                channelName.setText(getString(R.string.default_video_channel_name, String.valueOf(channel.getChannelNumber()), channel.getName()));
            }
            mediaPlayerControl.setTVMode(channel.isLiveRewind());
            // Rewind is replayed only for a live-rewind channel whose id matches the stored one.
            // Rewind mode is restored only if the mode read in onViewCreated was rewind.
            if ((channel.isLiveRewind()) && (latestRewind.first == channel.getId())) {
                tordanorVideo.dlrStream(latestRewind.second);
                if (MediaPlayerControl.TVMode.REWIND_TV.equals(latestTvControlMode)) {
                    mediaPlayerControl.setRewindMode();
                }
            } else {
                latestRewind = new Pair<>((int) channel.getId(), -1);
            }
            return true;
        }

        return false;
    }

    private void hideMediaPlayerControl() {
        mediaPlayerControl.clearFocus();
        mediaPlayerControl.setVisibility(View.GONE);
    }

    /**
     * Any pending hide is cancelled first so timers don't stack. With hideFading false the overlay
     * stays visible until something else hides it.
     */
    private void showMediaPlayerControl(boolean hideFading) {
        mediaPlayerControl.removeCallbacks(hideControlRunnable);
        mediaPlayerControl.setVisibility(View.VISIBLE);
        if (hideFading) {
            mediaPlayerControl.postDelayed(hideControlRunnable, 1600L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When playback is not running on resume, the overlay stays up with no auto-hide so the
        // user can restart it.
        if (!tordanorVideo.isPlaying()) {
            showMediaPlayerControl(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Posted to the video view's queue, so this runs after onPause returns; the video is
        // paused and then the player is stopped.
        tordanorVideo.post(new Runnable() {
            @Override
            public void run() {
                tordanorVideo.pause();
                tordanorVideo.stopPlayer();
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_STOPPED, isStopped);
        outState.putInt(KEY_CURRENT_REWIND_CHANNEL_ID, latestRewind.first);
        outState.putInt(KEY_CURRENT_REWIND_COUNT, latestRewind.second);
        // Saves the control's live mode rather than latestTvControlMode, so a switch into rewind
        // made at runtime is kept.
        outState.putInt(KEY_TV_MODE_ORDINAL, mediaPlayerControl.getTvMode().ordinal());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so pin-code calls forwarded after detach do nothing.
        externalPinCodeClient = null;
    }

    @Nullable
    @Override
    protected ServiceConnection getStatisticServiceConnection() {
        // Returns null until onViewCreated has found the video view.
        return tordanorVideo != null ? tordanorVideo.getStatisticServiceConnection() : null;
    }
}
