/*
 * Builds an on-screen control bar for a TordanorVideo: it inflates its layout, passes button
 * presses to a host MediaPlayerInterface, and keeps a progress bar and time labels in step with
 * playback. Behaviour that differs by device lives in a PlayerManagable driver picked once at
 * construction: FullDriver on TV boxes (speed multipliers, D-pad seeking, a speed label) and
 * SimpleDriver elsewhere (delayed play/pause, tap zones that hide the control). A RefreshTime
 * runnable, posted on this view's handler, asks the driver's current PlayerMode to redraw every
 * second while the video plays. SpeedMode also jumps the video forward or back on each tick.
 * setTordanorVideoView and setListener must be called before any event method, since those methods
 * use both references without null checks.
 */
package com.tordanor.android.stb16.ui.common.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MediaPlayerControl extends RelativeLayout {

    /**
     * Sign prefixes for the speed label; formSpeedString fills the placeholder with the absolute
     * jump formatted as a time.
     */
    private static final String SPEED_VALUE_POSITIVE = "+%s";
    private static final String SPEED_VALUE_NEGATIVE = "-%s";
    /**
     * Base jump in milliseconds per refresh tick, multiplied by a speedX entry: multiplier 8 gives
     * 80000 ms, so each one-second tick in SpeedMode seeks 80 seconds ahead.
     */
    private static final int VIDEO_REWIND_SPEED = 10 * 1000;
    /**
     * Index into speedX whose entry is 1, the normal-speed multiplier; FullDriver returns to it
     * whenever normal mode is set.
     */
    private static final int DEFAULT_SPEED_INDEX = 4;
    /**
     * Divisor for the D-pad seek step: each press moves one twentieth of the video's length.
     */
    private static final long VIDEO_PART_FOR_SCROLL_BAR_REWIND = 20L;
    private static final long REFRESH_INTERVAL_MS = 1000L;
    private View rwBackBtn;
    private View playBtn;
    private View pauseBtn;
    private View fastForwardBtn;
    private View prevBtn;
    private View nextBtn;
    private ProgressBar progressBar;
    private TextView videoLenTv;
    private TextView videoCurLenTv;
    private View mainLayout;
    private ViewGroup infoLayout;
    private Drawable normalProgressDrawable;
    private Drawable speedProgressDrawable;
    /**
     * Toggled only by onPlayPauseEvent; onPauseEvent and onPlayEvent leave it unchanged.
     */
    private boolean isPause;
    /**
     * Extra vertical tolerance, in pixels, that FullDriver allows above and below the progress bar
     * when it tests whether a touch is on the bar.
     */
    private float mediaPlayerProgressTouchHeight;
    private TordanorVideo tordanorVideoView;
    private MediaPlayerInterface mediaPlayerInterface;
    private PlayerManagable speedDriver;

    /**
     * Milliseconds moved per D-pad press, recomputed in setVideoLength; it stays 0 until the first
     * length update, so earlier key seeks do not move.
     */
    private long rewindStep = 0;
    /**
     * Signed millisecond offset that SpeedMode adds on each tick. Only FullDriver.speedSwitch
     * writes it; normal mode ignores it.
     */
    private int speed = VIDEO_REWIND_SPEED;
    /**
     * Multipliers selectable by fast-forward and rewind, in order from fastest backward to fastest
     * forward; speedSwitch keeps the index within 0..8.
     */
    private final byte[] speedX = {-32, -16, -8, -2, 1, 2, 8, 16, 32};

    private RefreshTime refreshTimeRunnable;

    /**
     * When false, previous/next events and SimpleDriver's next/preview do nothing.
     */
    private boolean isVisibleNavigateButtons = true;

    public MediaPlayerControl(Context context) {
        super(context);
        initComponent();
    }

    public MediaPlayerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent();
    }

    public MediaPlayerControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent();
    }

    /**
     * The layout is inflated first because the driver constructors and every findViewById below
     * need the child views; SimpleDriver looks up its tap zones in its constructor.
     */
    private void initComponent() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.stb16_media_player_layout, this);

        // Non-TV devices get SimpleDriver. TV boxes get FullDriver, which also needs the speed
        // label view.
        if (!UtilsCore.isDeviseTVBox(getContext())) {
            speedDriver = new SimpleDriver();
        } else {
            speedDriver = new FullDriver((TextView) findViewById(R.id.media_player_speed_tv));
        }

        prevBtn = findViewById(R.id.media_player_prev_btn);
        rwBackBtn = findViewById(R.id.media_player_rewind_back_btn);
        playBtn = findViewById(R.id.media_player_play_btn);
        pauseBtn = findViewById(R.id.media_player_pause_btn);
        fastForwardBtn = findViewById(R.id.media_player_fast_forward_btn);
        nextBtn = findViewById(R.id.media_player_next_btn);
        videoLenTv = (TextView) findViewById(R.id.media_player_time_tv);
        videoCurLenTv = (TextView) findViewById(R.id.media_player_current_time_tv);
        progressBar = (ProgressBar) findViewById(R.id.media_progress_bar);
        progressBar.setOnKeyListener(onProgressKeyListener);
        progressBar.setOnTouchListener(progressTouchListener);
        mainLayout = findViewById(R.id.media_player_main_layout);
        refreshTimeRunnable = new RefreshTime();
        infoLayout = (ViewGroup) findViewById(R.id.media_screen_info_tablet_layout);

        // Context.getDrawable(int) exists from API 21; older systems use the Resources form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            normalProgressDrawable = getContext().getDrawable(R.drawable.stb16_media_player_progress_normal_drawable);
            speedProgressDrawable = getContext().getDrawable(R.drawable.stb16_media_player_progress_speed_drawable);
        } else {
            normalProgressDrawable = getContext().getResources().getDrawable(R.drawable.stb16_media_player_progress_normal_drawable);
            speedProgressDrawable = getContext().getResources().getDrawable(R.drawable.stb16_media_player_progress_speed_drawable);
        }

        this.mediaPlayerProgressTouchHeight = getResources().getDimension(R.dimen.stb16_media_player_min_button_height_for_touch_screen);

        // Posted so it runs after layout. FullDriver.setMode reads mainLayout's Y and height to
        // place the speed label, and those are not final before layout. The control then starts
        // hidden, with focus on play.
        this.post(new Runnable() {
            @Override
            public void run() {
                speedDriver.setNormalSpeed();
                playBtn.requestFocus();
                setVisibility(GONE);
            }
        });
    }

    /**
     * First call pauses, because isPause starts false; the next call plays. onPauseEvent focuses
     * playBtn, and the focus request after it moves focus to pauseBtn.
     */
    public void onPlayPauseEvent() {
        setVisibility(VISIBLE);
        if (isPause) {
            isPause = false;
            onPlayEvent();
            playBtn.requestFocus();
        } else {
            isPause = true;
            onPauseEvent();
            pauseBtn.requestFocus();
        }
    }

    /**
     * Shows the control, tells the host, then pauses through the driver; isPause is not changed
     * here.
     */
    public void onPauseEvent() {
        setVisibility(VISIBLE);
        mediaPlayerInterface.onPauseBtn();
        speedDriver.pause();
        playBtn.setVisibility(View.VISIBLE);
        playBtn.requestFocus();
    }

    /**
     * Rewinds to 0 and pauses, then resets the labels and progress. setVideoLength also recomputes
     * rewindStep from the duration.
     */
    public void onStopEvent() {
        setVisibility(VISIBLE);
        tordanorVideoView.seekTo(0);
        mediaPlayerInterface.onPauseBtn();
        speedDriver.pause();
        setVideoLength(0, tordanorVideoView.getDuration());
        progressBar.setProgress(0);
    }

    public void onPlayEvent() {
        setVisibility(VISIBLE);
        speedDriver.play();
        mediaPlayerInterface.onPlayBtn();
    }

    /**
     * The host is notified first. setNormalSpeed then returns FullDriver to 1x, and
     * SimpleDriver.preview swaps which of play and pause is visible.
     */
    public void onPreviousEvent() {
        if (isVisibleNavigateButtons) {
            setVisibility(VISIBLE);
            mediaPlayerInterface.onPrevBtn();
            speedDriver.preview();
            speedDriver.setNormalSpeed();
            prevBtn.requestFocus();
        }
    }

    /**
     * Mirrors onPreviousEvent for the next item, including the hidden-navigation guard.
     */
    public void onNextEvent() {
        if (isVisibleNavigateButtons) {
            setVisibility(VISIBLE);
            mediaPlayerInterface.onNextBtn();
            speedDriver.next();
            speedDriver.setNormalSpeed();
            nextBtn.requestFocus();
        }
    }

    /**
     * Button click listeners are attached only here, so button clicks do nothing until a listener
     * is set. The listeners call mediaPlayerInterface without a null check.
     */
    public void setListener(MediaPlayerInterface mediaPlayerInterface) {
        this.mediaPlayerInterface = mediaPlayerInterface;
        if (prevBtn != null) prevBtn.setOnClickListener(onPrevClickListener);
        if (rwBackBtn != null) rwBackBtn.setOnClickListener(onRwBackClickListener);
        if (playBtn != null) playBtn.setOnClickListener(onPlayClickListener);
        if (pauseBtn != null) pauseBtn.setOnClickListener(onPauseClickListener);
        if (fastForwardBtn != null) fastForwardBtn.setOnClickListener(onFastForwardClickListener);
        if (nextBtn != null) nextBtn.setOnClickListener(onNextClickListener);
    }

    /**
     * Besides hiding the buttons, clearing the flag makes onPreviousEvent, onNextEvent and
     * SimpleDriver's next/preview ignore calls.
     */
    public void hideNavigateButtons() {
        this.isVisibleNavigateButtons = false;
        prevBtn.setVisibility(GONE);
        nextBtn.setVisibility(GONE);
    }

    public void showNavigateButtons() {
        this.isVisibleNavigateButtons = true;
        prevBtn.setVisibility(VISIBLE);
        nextBtn.setVisibility(VISIBLE);
    }

    /**
     * The progress maximum and the refresh loop start from callbacks of the listener registered
     * here.
     */
    public void setTordanorVideoView(TordanorVideo tordanorVideoView) {
        this.tordanorVideoView = tordanorVideoView;
        tordanorVideoView.addTordanorVideoViewListener(onPreparedListener);
    }

    public ViewGroup getInfoLayout() {
        Log.d("MediaPlayerControl", "getInfoLayout() = " + infoLayout);
        return infoLayout;
    }

    /**
     * With no separate current-time label, both times go into one combined string. rewindStep uses
     * integer division: a 600000 ms video gives 30000 ms per press, and videos shorter than 20 ms
     * give 0.
     */
    private void setVideoLength(long current, long videoLength) {
        if (videoCurLenTv == null) {
            videoLenTv.setText(DateFormatUtils.formProgrammeTimeString(current, videoLength));
        } else {
            videoLenTv.setText(DateFormatUtils.formProgrammeTimeString(videoLength));
            videoCurLenTv.setText(DateFormatUtils.formProgrammeTimeString(current));
        }
        rewindStep = videoLength / VIDEO_PART_FOR_SCROLL_BAR_REWIND;
    }

    private boolean isControlVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Reacts to video lifecycle callbacks to start, stop and reset the refresh loop.
     */
    private final TordanorVideo.VideoListener onPreparedListener = new TordanorVideo.VideoListener() {
        @Override
        public void onPrepared() {
            // Pending ticks are removed first so the synchronous run below starts a single chain;
            // run() reposts itself only while playing.
            removeCallbacks(refreshTimeRunnable);
            setVideoLength(tordanorVideoView.getCurrentPosition(), tordanorVideoView.getDuration());
            Log.d("REFRESH", "MAX " + (int) tordanorVideoView.getDuration());
            // The maximum is the duration in milliseconds, matching NormalMode, which sets
            // progress to the position in milliseconds.
            progressBar.setMax((int) tordanorVideoView.getDuration());
            refreshTimeRunnable.run();
        }

        @Override
        public void onStartVideo() {
            speedDriver.setNormalSpeed();
            // Posted rather than run directly, so the first update happens on the next handler
            // turn after playback starts.
            MediaPlayerControl.this.post(refreshTimeRunnable);
        }

        @Override
        public void onPauseVideo() {
            // Stops the loop; while paused, labels update only through explicit
            // refreshTimeRunnable.run() calls.
            removeCallbacks(refreshTimeRunnable);
        }

        @Override
        public void onStopVideo() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onTracksListReceived(HashMap<TrackType, List<Track>> tracksMap) {

        }

        @Override
        public void onEnded() {
            // Leaves speed mode first so the next playback starts at 1x, then hides the control.
            speedDriver.setNormalSpeed();
            setVisibility(GONE);
        }

        @Override
        public void onSwitch() {

        }
    };

    /**
     * Ignored while the control is hidden. speedSwitch(true) moves one multiplier step up on
     * FullDriver and does nothing on SimpleDriver.
     */
    private final OnClickListener onFastForwardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onFastForwardBtn();
                speedDriver.speedSwitch(true);
                Log.d("REFRESH", "speed " + speed);
            }
        }
    };

    private final OnClickListener onNextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onNextBtn();
                speedDriver.next();
                speedDriver.setNormalSpeed();
            }
        }
    };

    /**
     * Unlike the other buttons, play does not check whether the control is visible.
     */
    private final OnClickListener onPlayClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            speedDriver.play();
            mediaPlayerInterface.onPlayBtn();
        }
    };

    private final OnClickListener onPauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onPauseBtn();
                speedDriver.pause();
            }
        }
    };

    private final OnClickListener onPrevClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onPrevBtn();
                speedDriver.preview();
                speedDriver.setNormalSpeed();
            }
        }
    };

    private final OnClickListener onRwBackClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onRwBackBtn();
                speedDriver.speedSwitch(false);
                Log.d("REFRESH", "speed " + speed);
            }
        }
    };

    /**
     * Each tick asks the driver's current mode to update, then schedules itself again only while
     * the video plays. A pause or end therefore stops the chain until onPrepared, onStartVideo or
     * a direct run() restarts it.
     */
    class RefreshTime implements Runnable {
        @Override
        public void run() {
            speedDriver.refreshTime();
            if (tordanorVideoView.isPlaying()) {
                MediaPlayerControl.this.postDelayed(this, MediaPlayerControl.REFRESH_INTERVAL_MS);
            }
        }
    }

    /**
     * The driver's return value decides whether the progress bar's own key handling runs.
     */
    private final OnKeyListener onProgressKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.d("MediaPlayerControl", "onProgressKeyListener onKey");
            return speedDriver.onProgressKey(keyCode, event);
        }
    };

    /**
     * Always reports the touch as consumed, so the ProgressBar's default touch handling is
     * skipped; SimpleDriver forwards the event to it by hand.
     */
    View.OnTouchListener progressTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("MediaPlayerControl", "progressTouchListener onTouch");
            speedDriver.onProgressTouch(v, event);
            return true;
        }
    };

    /**
     * Only the upper end is clamped. With position 590000, speed 80000 and duration 600000, it
     * seeks to 600000, then the parent call redraws the labels and bar.
     */
    class SpeedMode extends NormalMode {
        @Override
        public void onRefreshTime() {
            long newPosition = tordanorVideoView.getCurrentPosition() + speed;
            long duration = tordanorVideoView.getDuration();
            tordanorVideoView.seekTo((int) Math.min(newPosition, duration));
            super.onRefreshTime();
        }
    }

    /**
     * Redraws time labels, rewindStep and progress from the player's current position. An unknown
     * or zero duration gives progress 0.
     */
    class NormalMode implements PlayerMode {
        @Override
        public void onRefreshTime() {
            setVideoLength(tordanorVideoView.getCurrentPosition(), tordanorVideoView.getDuration());
            if (tordanorVideoView.getDuration() > 0) {
                Log.d("REFRESH", " current position " + (int) tordanorVideoView.getCurrentPosition() + " , " + ((int) tordanorVideoView.getDuration()));
                int progress = (int) tordanorVideoView.getCurrentPosition();
                progressBar.setProgress(progress);
            } else {
                progressBar.setProgress(0);
            }
        }
    }

    interface PlayerMode {
        void onRefreshTime();
    }

    /**
     * Driver for TV boxes: it switches between NormalMode and SpeedMode and shows the chosen
     * speed. currentMode is set by the first setMode call, which the post in initComponent
     * triggers.
     */
    class FullDriver implements PlayerManagable {
        @Nullable
        private TextView tvSpeed;
        private PlayerMode currentMode;
        private int speedXIndex = DEFAULT_SPEED_INDEX;
        private NormalMode normalMode = new NormalMode();
        private SpeedMode speedMode = new SpeedMode();

        FullDriver(TextView tvSpeed) {
            this.tvSpeed = tvSpeed;
        }

        /**
         * Zero or negative speeds take the minus template. For -20000 the result is "-" followed
         * by 20000 ms formatted by formSpeedString.
         */
        private String formSpeedString(long speed) {
            long speedForShow;
            String speedStr;
            String speedStrTemplate;
            if (speed > 0) {
                speedForShow = speed;
                speedStrTemplate = SPEED_VALUE_POSITIVE;
            } else {
                speedForShow = Math.abs(speed);
                speedStrTemplate = SPEED_VALUE_NEGATIVE;
            }

            speedStr = String.format(speedStrTemplate, DateFormatUtils.formSpeedTimeString(new Date(speedForShow)));
            return speedStr;
        }

        /**
         * From the default index 4, up gives index 5 (2x, speed 20000) and down gives index 3
         * (-2x, speed -20000). Stepping onto the 1x entry selects normal mode, which puts the
         * index back to 4.
         */
        @Override
        public void speedSwitch(boolean up) {
            if (up) {
                speedXIndex++;
                if (speedXIndex >= speedX.length) {
                    speedXIndex = speedX.length - 1;
                }
            } else {
                speedXIndex--;
                if (speedXIndex < 0) {
                    speedXIndex = 0;
                }
            }
            Log.d("REFRESH", "speedIndex " + speedXIndex);

            speed = speedX[speedXIndex] * VIDEO_REWIND_SPEED;
            if (tvSpeed != null)
                tvSpeed.setText(getContext().getString(R.string.stb16_media_player_speed_text, speedX[speedXIndex], formSpeedString(speed)));

            if (speedX[speedXIndex] == 1) {
                setMode(normalMode);
            } else {
                setMode(speedMode);
            }
        }

        @Override
        public void setNormalSpeed() {
            setMode(normalMode);
        }

        /**
         * The mode change sets the progress drawable and places the speed label relative to the
         * main layout's bottom edge.
         */
        private void setMode(PlayerMode playerMode) {
            float mainLayoutBottom = mainLayout.getY() + mainLayout.getHeight();
            currentMode = playerMode;
            // SpeedMode only moves the video on refresh ticks, and ticks continue only while
            // playing, so playback is started here if stopped.
            if (currentMode instanceof SpeedMode) {
                progressBar.setProgressDrawable(speedProgressDrawable);
                if (!tordanorVideoView.isPlaying()) {
                    tordanorVideoView.start();
                }
                // In speed mode the label's top sits 10% of its height above the layout bottom; in
                // normal mode it sits 90% above.
                if (tvSpeed != null)
                    tvSpeed.setY(mainLayoutBottom - tvSpeed.getHeight() * 0.1f);
                Log.d("MediaPlayerControl", "speedTv.setY " + (mainLayoutBottom - ((tvSpeed != null) ? tvSpeed.getHeight() : 0) * 0.1f) + " mainLayoutBottom " + mainLayoutBottom);
            } else {
                // Only the index is reset; the speed field keeps its last value until the next
                // speedSwitch.
                speedXIndex = DEFAULT_SPEED_INDEX;
                progressBar.setProgressDrawable(normalProgressDrawable);
                if (tvSpeed != null)
                    tvSpeed.setY(mainLayoutBottom - tvSpeed.getHeight() * 0.9f);
            }
        }

        @Override
        public void refreshTime() {
            currentMode.onRefreshTime();
        }

        /**
         * Both play and pause also drop back to 1x.
         */
        @Override
        public void play() {
            tordanorVideoView.start();
            setNormalSpeed();
        }

        @Override
        public void pause() {
            tordanorVideoView.pause();
            setNormalSpeed();
        }

        @Override
        public void next() {

        }

        @Override
        public void preview() {

        }

        /**
         * Consumes D-pad left/right on press so the ProgressBar does not act on it, and seeks by
         * rewindStep only on release. Other keys return false and pass through.
         */
        @Override
        public boolean onProgressKey(int keyCode, KeyEvent event) {
            boolean result = false;
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                return true;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        tordanorVideoView.seekTo((int) (tordanorVideoView.getCurrentPosition() - rewindStep));
                        // When the loop is not running (paused) or the control is hidden, the
                        // labels are updated at once.
                        if (!tordanorVideoView.isPlaying() || !isControlVisible()) {
                            refreshTimeRunnable.run();
                        }
                        result = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        tordanorVideoView.seekTo((int) (tordanorVideoView.getCurrentPosition() + rewindStep));
                        if (!tordanorVideoView.isPlaying() || !isControlVisible()) {
                            refreshTimeRunnable.run();
                        }
                        result = true;
                        break;
                }
            }
            // This goes through the outer field, which on a TV box is this driver, so a seek
            // leaves speed mode.
            if (result) {
                speedDriver.setNormalSpeed();
            }
            return result;
        }

        /**
         * Maps a touch to a video position by its horizontal fraction of the bar. Touches outside
         * the bar, plus the vertical tolerance, restore the normal look and redraw from the
         * player.
         */
        @Override
        public boolean onProgressTouch(View v, MotionEvent event) {
            int progressWidth = v.getWidth();
            int progressHeight = v.getHeight();
            float eventX = event.getX();
            float eventY = event.getY();

            if (eventX > progressWidth || eventX < 0 || eventY > (progressHeight + mediaPlayerProgressTouchHeight) || eventY < (0 - mediaPlayerProgressTouchHeight)) {
                progressBar.setProgressDrawable(normalProgressDrawable);
                removeCallbacks(refreshTimeRunnable);
                refreshTimeRunnable.run();
            } else {
                // Pending ticks are removed so they do not overwrite the progress being dragged.
                removeCallbacks(refreshTimeRunnable);
                // Example: width 800, x 200 and duration 600000 give a fraction of 0.25 and a
                // position of 150000.
                double newProgress = event.getX() / progressWidth;
                int newPosition = (int) (tordanorVideoView.getDuration() * newProgress);
                // While the finger is down, only the bar previews the position; the seek happens
                // on ACTION_UP, followed by a redraw and a return to 1x.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    progressBar.setProgressDrawable(speedProgressDrawable);
                    progressBar.setProgress(newPosition);
                } else {
                    progressBar.setProgressDrawable(normalProgressDrawable);
                    tordanorVideoView.seekTo(newPosition);
                    refreshTimeRunnable.run();
                    speedDriver.setNormalSpeed();
                }
                Log.d("MediaPlayerControl", "progress " + (int) (newProgress * 100));

            }
            return true;
        }
    }

    /**
     * Driver for non-TV devices: it always stays in NormalMode and has no speed control, so
     * speedSwitch and setNormalSpeed do nothing. Taps on the side zones ask the host to hide the
     * control.
     */
    class SimpleDriver implements PlayerManagable {
        private PlayerMode currentMode;

        SimpleDriver() {
            currentMode = new NormalMode();
            View rightView = findViewById(R.id.right_tap_zone);
            View leftView = findViewById(R.id.left_tap_zone);

            // The tap zones may be absent from the layout, so each is checked before wiring.
            if (rightView != null) rightView.setOnClickListener(hideControlClick);

            if (leftView != null) leftView.setOnClickListener(hideControlClick);
        }

        @Override
        public void speedSwitch(boolean up) {

        }

        @Override
        public void setNormalSpeed() {

        }

        @Override
        public void refreshTime() {
            currentMode.onRefreshTime();
        }

        /**
         * The start and the button swap run 300 ms later on playBtn's handler; pause does the same
         * on pauseBtn's handler.
         */
        @Override
        public void play() {
            playBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tordanorVideoView.start();
                    playBtn.setVisibility(INVISIBLE);
                    pauseBtn.setVisibility(VISIBLE);
                }
            }, 300);
        }

        @Override
        public void pause() {
            pauseBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tordanorVideoView.pause();
                    playBtn.setVisibility(VISIBLE);
                    pauseBtn.setVisibility(INVISIBLE);
                }
            }, 300);

        }

        /**
         * When navigation is enabled, shows the pause button and hides play; the player itself is
         * not touched here.
         */
        @Override
        public void next() {
            if (isVisibleNavigateButtons) {
                playBtn.setVisibility(INVISIBLE);
                pauseBtn.setVisibility(VISIBLE);
            }
        }

        @Override
        public void preview() {
            if (isVisibleNavigateButtons) {
                playBtn.setVisibility(INVISIBLE);
                pauseBtn.setVisibility(VISIBLE);
            }
        }

        /**
         * Unlike FullDriver, left/right are consumed on every action, but the seek happens only on
         * release. setNormalSpeed is a no-op for this driver.
         */
        @Override
        public boolean onProgressKey(int keyCode, KeyEvent event) {
            boolean result = false;
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        tordanorVideoView.seekTo((int) (tordanorVideoView.getCurrentPosition() - rewindStep));
                        if (!tordanorVideoView.isPlaying() || !isControlVisible()) {
                            refreshTimeRunnable.run();
                        }
                    }
                    result = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        tordanorVideoView.seekTo((int) (tordanorVideoView.getCurrentPosition() + rewindStep));
                        if (!tordanorVideoView.isPlaying() || !isControlVisible()) {
                            refreshTimeRunnable.run();
                        }
                    }
                    result = true;
                    break;
            }
            if (result) {
                speedDriver.setNormalSpeed();
            }
            return result;
        }

        /**
         * The event is forwarded to the ProgressBar by hand because the touch listener consumes
         * it. The bounds here have no extra vertical tolerance.
         */
        @Override
        public boolean onProgressTouch(View v, MotionEvent event) {
            progressBar.onTouchEvent(event);
            int progressWidth = v.getWidth();
            int progressHeight = v.getHeight();
            float eventX = event.getX();
            float eventY = event.getY();

            if (eventX > progressWidth || eventX < 0 || eventY > progressHeight || eventY < 0) {
                removeCallbacks(refreshTimeRunnable);
                refreshTimeRunnable.run();
            } else {
                removeCallbacks(refreshTimeRunnable);
                double newProgress = event.getX() / progressWidth;
                int newPosition = (int) (tordanorVideoView.getDuration() * newProgress);
                // Until release, only the bar moves; on ACTION_UP the player seeks and the labels
                // update.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    progressBar.setProgress(newPosition);
                } else {
                    tordanorVideoView.seekTo(newPosition);
                    refreshTimeRunnable.run();
                    speedDriver.setNormalSpeed();
                }
                Log.d("MediaPlayerControl", "progress " + (int) (newProgress * 100));

            }
            return true;
        }

        /**
         * The host is null-checked here, unlike in the button listeners.
         */
        private OnClickListener hideControlClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayerInterface != null) {
                    mediaPlayerInterface.hideControl();
                }
            }
        };
    }

    /**
     * Device-specific strategy used by every control path; MediaPlayerControl always goes through
     * the speedDriver field.
     */
    interface PlayerManagable {

        void speedSwitch(boolean up);

        void setNormalSpeed();

        void refreshTime();

        void play();

        void pause();

        void next();

        void preview();

        boolean onProgressKey(int keyCode, KeyEvent event);

        boolean onProgressTouch(View v, MotionEvent event);
    }

    /**
     * Callbacks to the host for each button. hideControl is called only from SimpleDriver's tap
     * zones.
     */
    public interface MediaPlayerInterface {
        void onPlayBtn();

        void onPauseBtn();

        void onFastForwardBtn();

        void onRwBackBtn();

        void onPrevBtn();

        void onNextBtn();

        void hideControl();
    }
}
