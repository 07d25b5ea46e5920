/*
 * Base for video screens that track their own lifecycle step, keep one video listener registered,
 * retry playback after errors, and bind a statistics service between onStart and onStop.
 * Subclasses supply the video object and the ServiceConnection, and can hook in work just before
 * binding and just before unbinding. latestCalledMethod is shared by isBindingAvailable and by
 * VideoRestarter, which replays only while the activity is resumed.
 */
package com.tordanor.android.stb.ui;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.media.StatGatherService;

import java.util.HashMap;
import java.util.List;

public abstract class MediaStbActivity extends BaseStbActivity {

    private boolean ifBindStarted;
    private ServiceConnection statisticServiceConnection;

    protected enum LifeCycleMethodName {
        Constructor,
        onCreate,
        onStart,
        onResume,
        onPause,
        onStop,
        onDestroy
    }

    /**
     * Set at the end of each lifecycle override; in onStart it is set after binding, so code run
     * during binding still sees the earlier value.
     */
    private LifeCycleMethodName latestCalledMethod = LifeCycleMethodName.Constructor;

    private VideoRestarter videoRestarter;

    /**
     * Only two events act: onError schedules a delayed replay, and onSwitch cancels pending
     * replays and resets the attempt count; the rest just log.
     */
    TordanorVideo.VideoListener mediaActivityVideoListener = new TordanorVideo.VideoListener() {
        @Override
        public void onStartVideo() {
            Log.d("Restart", "onStartVideo");
        }

        @Override
        public void onPauseVideo() {
            Log.d("Restart", "onPauseVideo");
        }

        @Override
        public void onPrepared() {
            Log.d("Restart", "onPrepared");
        }

        @Override
        public void onEnded() {
            Log.d("Restart", "onEnded");
        }

        @Override
        public void onStopVideo() {
            Log.d("Restart", "onStopVideo");
        }

        @Override
        public void onSwitch() {
            Log.d("Restart", "onSwitch");
            videoRestarter.removeCallBacks();
        }

        @Override
        public void onError() {
            Log.d("Restart", "onError restartVideo");
            videoRestarter.restartVideo();
        }

        @Override
        public void onTracksListReceived(HashMap<TrackType, List<Track>> tracksMap) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        latestCalledMethod = LifeCycleMethodName.onCreate;
        videoRestarter = new VideoRestarter();
    }

    protected void addVideoViewListener() {
        getTordanorVideo().addTordanorVideoViewListener(mediaActivityVideoListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d("Restart", "MediaActivity onStart ");
        // The check keeps repeated onStart calls, such as the one after each stop, from
        // registering the same listener twice.
        if (!getTordanorVideo().isListenerAdded(mediaActivityVideoListener)) {
            Log.d("Restart", "mediaActivityVideoListener ");
            addVideoViewListener();
        }

        onStartBeforeStatisticServiceBind();

        bindToStatisticService();

        latestCalledMethod = LifeCycleMethodName.onStart;
    }

    @Override
    protected void onResume() {
        super.onResume();
        latestCalledMethod = LifeCycleMethodName.onResume;
    }

    @Override
    protected void onPause() {
        super.onPause();
        latestCalledMethod = LifeCycleMethodName.onPause;
    }

    @Override
    protected void onStop() {
        super.onStop();
        onStopBeforeStatisticServiceUnbind();
        // Unbinding comes after the subclass hook, and pending restarts are cancelled so that no
        // replay fires while stopped.
        unbindToStatisticService();
        videoRestarter.removeCallBacks();
        latestCalledMethod = LifeCycleMethodName.onStop;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        latestCalledMethod = LifeCycleMethodName.onDestroy;
    }

    protected void bindToStatisticService() {
        // Binds again when no earlier bind succeeded or no connection is held. A subclass
        // returning null skips binding. ifBindStarted keeps whatever bindService reported, so a
        // failed bind is retried on the next onStart.
        if (!ifBindStarted || statisticServiceConnection == null) {
            statisticServiceConnection = getStatisticServiceConnection();
            if (statisticServiceConnection != null) {
                Intent statisticServiceIntent = new Intent(this, StatGatherService.class);
                ifBindStarted = bindService(statisticServiceIntent, statisticServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    protected abstract ServiceConnection getStatisticServiceConnection();

    private void unbindToStatisticService() {
        // Only unbinds a connection that bindService accepted, then clears the flag so that a
        // second call does nothing.
        if (statisticServiceConnection != null && ifBindStarted) {
            unbindService(statisticServiceConnection);
            ifBindStarted = false;
        }
    }

    protected void onStopBeforeStatisticServiceUnbind() { }

    protected void onStartBeforeStatisticServiceBind() { }

    @Override
    protected void moveToMainScreen(AppTordanor appTordanor) {
        // While the player is not yet prepared the request is dropped, not queued.
        if (getTordanorVideo().isPlayerPrepared()) {
            super.moveToMainScreen(appTordanor);
        }
    }

    protected boolean isBinded() {
        return ifBindStarted;
    }

    protected boolean isBindingAvailable() {
        // True only from the end of onStart until onStop: during onStart itself the value is still
        // onCreate or onStop, so this returns false.
        switch (latestCalledMethod) {
            case onStart:
            case onResume:
            case onPause:
                return true;

            default:
                return false;
        }
    }

    public abstract TordanorVideo getTordanorVideo();

    // Retries playback after a player error, giving up after a fixed number of attempts.
    class VideoRestarter {

        private final long RESTART_VIDEO_ON_ERROR = 3000;
        private final int MAX_RESTART_VIDEO_ON_ERROR_ATTEMPT = 30;
        private int restartCount = 0;

        private Handler restartVideoHandler = new Handler();
        Runnable restartVideoRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable fires, not when it is posted: an activity paused
                // during the 3000 ms delay skips that replay.
                if (latestCalledMethod == LifeCycleMethodName.onResume) {
                    Log.d("Restart", "restartPlaying ");
                    getTordanorVideo().play();
                }
            }
        };

        /**
         * Each call posts one replay 3000 ms ahead and counts it. The 30th call cancels all
         * pending replays, including the one just posted, and resets the count to 0, so a further
         * error starts a fresh series.
         */
        public void restartVideo() {
            restartVideoHandler.postDelayed(restartVideoRunnable, RESTART_VIDEO_ON_ERROR);
            ++restartCount;
            Log.d("Restart", "restartVideo restartCount=" + restartCount);
            if (restartCount >= MAX_RESTART_VIDEO_ON_ERROR_ATTEMPT) {
                removeCallBacks();
            }
        }

        void removeCallBacks() {
            Log.d("Restart", "removeCallBacks");
            restartVideoHandler.removeCallbacks(restartVideoRunnable);
            // Zeroing the count here means onSwitch and onStop also restart the 30-attempt limit.
            restartCount = 0;
        }
    }
}
