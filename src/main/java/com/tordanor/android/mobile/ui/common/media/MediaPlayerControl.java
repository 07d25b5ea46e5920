/*
 * Builds a playback control bar that switches between two behaviours: timed video, with a seek bar
 * and time labels, and TV channels, with a PIN lock and a rewind sub-mode. Theme attributes decide
 * the starting mode before initComponent inflates the layout and picks a driver; setTVMode and
 * setRewindMode can change both later. Button clicks and seek-bar moves go first to the host's
 * MediaPlayerInterface and then to the current driver, which only toggles play and pause. Video
 * events reach the same driver through the listener given to setTordanorVideoView. The
 * PinCodeLogic presenter calls back through the PinCodeView methods, and isShowLocked keeps the
 * whole control visible while a lock screen is up.
 */
package com.tordanor.android.mobile.ui.common.media;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.ui.common.pincode.PinCodeClient;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogic;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.core.ui.common.pincode.PinCodeView;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.mobile.R;

import java.util.HashMap;
import java.util.List;

/**
 * Its PinCodeView side is driven by the PinCodeLogic built in initComponent, which calls
 * showLayout, resetPinCode and getEnteredPinCode.
 */
public class MediaPlayerControl extends RelativeLayout implements PinCodeView {
    /**
     * Delay between self-reposted RefreshTime runs, which pass the player's getCurrentPosition and
     * getDuration to the time labels and seek bar.
     */
    private static final long REFRESH_INTERVAL_MS = 1000;
    private TordanorVideo tordanorVideoView;
    private PinCodeLogicPresenter pinCodeLogic;
    private View prevBtn, playBtn, pauseBtn, nextBtn, fullScreenBtn, rewindSwitch, rewindInfoView, rewindBack;
    private TextView videoLenTv, videoCurLenTv;
    private TextView rewindText;
    private SeekBar seekBar;
    /**
     * Stays NOT_TV unless the tv_mode attribute is true or setTVMode/setRewindMode run, and
     * initComponent reads it to choose the driver.
     */
    private TVMode tvMode = TVMode.NOT_TV;
    /**
     * Only ever set to false here; when false, setTVMode makes the rewind switch INVISIBLE, so it
     * keeps its space but cannot be clicked.
     */
    private boolean isLiveRewind = false;
    /**
     * Looked up only in setTVMode, so it stays null in video mode and every use of it checks for
     * null.
     */
    @Nullable
    private View lockBtn;
    private TextView tvPinCode;
    private TextView mediaNameTv;
    private View incorrectPinCodeText;
    private MediaPlayerInterface mediaPlayerInterface;
    private AlertDialog dialog;
    private ViewGroup infoLayout;
    /**
     * Captured in setTVMode and restored by showLayout(false); if setTVMode never ran it is null
     * and the restore removes the background.
     */
    private Drawable normalBackground;
    /**
     * True while the PIN lock screen is shown; the setVisibility override and the drivers read it
     * to keep the control up and the play/pause buttons hidden.
     */
    private boolean isShowLocked;

    public MediaPlayerControl(Context context) {
        super(context);
        initComponent();
    }

    public MediaPlayerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initComponent, because initComponent reads tvMode to pick TV or video
        // setup; the one-argument constructor skips it and always starts in NOT_TV.
        obtainStyleAttributes(attrs, 0, 0);
        initComponent();
    }

    public MediaPlayerControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        obtainStyleAttributes(attrs, defStyleAttr, 0);
        initComponent();
    }

    /**
     * Reads only the tv_mode flag; with no attributes, as from code, tvMode keeps its NOT_TV
     * default.
     */
    private void obtainStyleAttributes(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs == null) {
            return;
        }

        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MediaPlayerControl, defStyleAttr, defStyleRes);
        try {
            boolean isTV = typedArray.getBoolean(R.styleable.MediaPlayerControl_tv_mode, false);
            // Only SIMPLE_TV can come from XML; REWIND_TV is reached only through setRewindMode.
            tvMode = isTV ? TVMode.SIMPLE_TV : TVMode.NOT_TV;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The TypedArray is recycled even if reading fails, and the exception is only printed,
            // so a bad attribute leaves tvMode at NOT_TV.
            typedArray.recycle();
        }
    }

    public void hidePrevNavigationButton() {
        prevBtn.setVisibility(GONE);
    }

    public void hideNextNavigationButton() {
        nextBtn.setVisibility(GONE);
    }

    public void showNextNavigationButton() {
        nextBtn.setVisibility(VISIBLE);
    }

    public void showPrevNavigationButton() {
        prevBtn.setVisibility(VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mediaPlayerInterface != null) {
            // Sends a copy made by obtain, a separate object from the one the framework recycles
            // after dispatch; the event then goes on to children as usual.
            mediaPlayerInterface.onDispatchTouchEvent(MotionEvent.obtain(ev));
        }

        return super.dispatchTouchEvent(ev);
    }

    private void initComponent() {
        LayoutInflater.from(getContext()).inflate(R.layout.media_player_layout, this);

        pinCodeLogic = new PinCodeLogic(this);

        prevBtn = findViewById(R.id.media_player_prev_btn);
        playBtn = findViewById(R.id.media_player_play_btn);
        pauseBtn = findViewById(R.id.media_player_pause_btn);
        nextBtn = findViewById(R.id.media_player_next_btn);
        fullScreenBtn = findViewById(R.id.media_player_full_screen_btn);

        videoLenTv = (TextView) findViewById(R.id.media_player_time_tv);
        videoCurLenTv = (TextView) findViewById(R.id.media_player_current_time_tv);
        seekBar = (SeekBar) findViewById(R.id.media_progress_bar);
        // Instance field initializers run after super() and before this constructor body, so the
        // listener fields used here are already set.
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        rewindSwitch = findViewById(R.id.media_player_rewind_screen_btn);
        rewindInfoView = findViewById(R.id.media_player_rewind_info);
        rewindBack = findViewById(R.id.media_player_rewind_screen_back);
        rewindText = (TextView) findViewById(R.id.media_player_rewind_text);

        rewindSwitch.setOnClickListener(onRewindSwitchOnListener);
        rewindBack.setOnClickListener(onRewindSwitchOffListener);

        infoLayout = (ViewGroup) findViewById(R.id.media_screen_info_layout);


        // In TV mode setTVMode installs a TVSimpleDriver and builds the PIN dialog; otherwise a
        // VideoDriver handles time labels and the seek bar.
        if (tvMode.isTv()) {
            setTVMode();

        } else {
            speedDriver = new VideoDriver();
        }

        incorrectPinCodeText = findViewById(R.id.pin_code_incorrect_password_tv);

        // Runs once the view's queue is processed, so play gets focus and the bar then hides; if a
        // lock screen is already shown, the override keeps it visible.
        post(new Runnable() {
            @Override
            public void run() {
                playBtn.requestFocus();
                setVisibility(GONE);
            }
        });
    }

    /**
     * Play, pause and navigation buttons get click handlers only here, so before this call they do
     * nothing. mediaPlayerInterface is then set, which the handlers rely on without a null check.
     */
    public void setListener(MediaPlayerInterface mediaPlayerInterface) {
        this.mediaPlayerInterface = mediaPlayerInterface;
        if (prevBtn != null) {
            prevBtn.setOnClickListener(onPrevClickListener);
        }
        if (playBtn != null) {
            playBtn.setOnClickListener(onPlayClickListener);
        }
        if (pauseBtn != null) {
            pauseBtn.setOnClickListener(onPauseClickListener);
        }
        // lockBtn exists only after setTVMode, so the lock button gets its handler only if TV mode
        // was set before this call.
        if (lockBtn != null) {
            lockBtn.setOnClickListener(onLockClickListener);
        }
        if (nextBtn != null) {
            nextBtn.setOnClickListener(onNextClickListener);
        }
        if (fullScreenBtn != null) {
            fullScreenBtn.setOnClickListener(onFullScreenClickListener);
        }
    }

    public void addPinCodeClient(PinCodeClient pinCodeClient) {
        if (pinCodeLogic != null && pinCodeClient != null) {
            // Links both ways: the presenter notifies the client, and the client is given the same
            // presenter this control uses.
            pinCodeLogic.addPinCodeClient(pinCodeClient);

            pinCodeClient.setPinLogicPresenter(pinCodeLogic);
        }
    }

    /**
     * Enters rewind mode, but only in TV mode; in video mode the click is ignored.
     */
    private final View.OnClickListener onRewindSwitchOnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MediaPlayerControl.this.tvMode.isTv) {
                setRewindMode();
            }
        }
    };

    /**
     * Restores the simple TV layout, tells the host rewind ended, then asks the driver to show the
     * pause button, which happens after its 300 ms delay.
     */
    private final View.OnClickListener onRewindSwitchOffListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MediaPlayerControl.this.tvMode.isTv) {
                setTVMode();

                if (mediaPlayerInterface != null) {
                    mediaPlayerInterface.onExitLiveRewind();
                }
                if (speedDriver != null) {
                    speedDriver.play();
                }
            }
        }
    };

    private void createTVSimpleDriver() {
        // An existing TVSimpleDriver is kept, so switching between simple and rewind TV modes
        // reuses one driver; a VideoDriver is replaced.
        if (speedDriver == null || !(speedDriver instanceof TVSimpleDriver)) {
            speedDriver = new TVSimpleDriver();
        }
    }

    private final View.OnClickListener onNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            // This and most button handlers ignore clicks while the control is INVISIBLE or GONE;
            // play is the one that acts regardless.
            if (isControlVisible()) {
                mediaPlayerInterface.onNextBtn();
                if (speedDriver != null) {
                    speedDriver.next();
                }
            }
        }
    };
    /**
     * Unlike the other buttons, play is not gated by isControlVisible, so it is forwarded even
     * when the bar is hidden.
     */
    private final View.OnClickListener onPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            mediaPlayerInterface.onPlayBtn();
            if (speedDriver != null) {
                speedDriver.play();
            }
        }
    };
    /**
     * The host is told first; the driver then shows the play button after a 300 ms delay.
     */
    private final View.OnClickListener onPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onPauseBtn();
                if (speedDriver != null) {
                    speedDriver.pause();
                }
            }
        }
    };

    private final View.OnClickListener onLockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                // dialog is built in setTVMode, the same call that finds lockBtn, so it exists
                // whenever this handler is attached.
                dialog.show();
            }
        }
    };

    private final View.OnClickListener onPrevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onPrevBtn();
                if (speedDriver != null) {
                    speedDriver.preview();
                }
            }
        }
    };
    private final View.OnClickListener onFullScreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onFullScreenBtn();
            }
        }
    };

    /**
     * Progress and max are in the units the drivers set: VideoDriver uses player duration as max
     * and position as progress.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d("MediaPlayerControl", "onProgressChanged progress " + progress + " fromUser " + fromUser);
            // Ignores changes from setProgress in refreshTime and setVideoLength, so only drags
            // reach the host. For example, dragging to 30000 of max 120000 reports (30000,
            // 120000), a quarter of the way.
            if (fromUser) {
                if (speedDriver != null) {
                    speedDriver.userSeekChange();
                }
                if (mediaPlayerInterface != null) {
                    mediaPlayerInterface.onUserSeekChange(progress, seekBar.getMax());
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {


        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d("MediaPlayerControl", "onStopTrackingTouch progress " + seekBar.getProgress());
            // For VideoDriver this redraws labels and the seek bar from the player at once, before
            // the host receives the released position.
            if (speedDriver != null) {
                speedDriver.seekStopTrackingTouch();
            }

            if (mediaPlayerInterface != null) {
                mediaPlayerInterface.onSeekStopTrackingTouch(seekBar.getProgress(), seekBar.getMax());
            }
        }
    };

    /**
     * Forwards each video event to whatever speedDriver is current when the event fires, so later
     * driver swaps take effect without re-registering.
     */
    private final TordanorVideo.VideoListener onPreparedListener = new TordanorVideo.VideoListener() {


        @Override
        public void onStartVideo() {
            if (speedDriver != null) {
                speedDriver.onStartVideo();
            }
        }

        @Override
        public void onStopVideo() {

        }

        @Override
        public void onPauseVideo() {
            if (speedDriver != null) {
                speedDriver.onPauseVideo();
            }
        }

        @Override
        public void onPrepared() {
            if (speedDriver != null) {
                speedDriver.onPrepared();
            }
        }

        @Override
        public void onEnded() {
            if (speedDriver != null) {
                speedDriver.onEnded();
            }
        }

        @Override
        public void onSwitch() {

        }

        @Override
        public void onError() {
            Log.d("Restart", " onPreparedListener onError");
        }

        @Override
        public void onTracksListReceived(HashMap<TrackType, List<Track>> mapTracks) {

        }
    };

    /**
     * Must be called before VideoDriver ticks, since its refresh reads position, duration and
     * isPlaying from this view.
     */
    public void setTordanorVideoView(TordanorVideo tordanorVideoView) {
        this.tordanorVideoView = tordanorVideoView;
        this.tordanorVideoView.addTordanorVideoViewListener(onPreparedListener);

        // Only TV mode shares the PIN presenter with the video view; video mode never passes it
        // on.
        if (tvMode.isTv) {
            this.tordanorVideoView.setPinLogicPresenter(pinCodeLogic);
        }
    }

    /**
     * TVSimpleDriver puts the values into the seek bar, while VideoDriver writes them as text.
     */
    public void setVideoLength(long current, long videoLength) {
        if (speedDriver != null) {
            this.speedDriver.setVideoLength(current, videoLength);
        }
    }

    public void setTVMode(boolean isChannelRewind) {
        this.isLiveRewind = false;
        setTVMode();
    }

    /**
     * Safe to call more than once: the driver is reused, the dialog is built only the first time,
     * and lockBtn and mediaNameTv are looked up again each call.
     */
    public void setTVMode() {
        this.tvMode = TVMode.SIMPLE_TV;
        createTVSimpleDriver();

        if (dialog == null) {
            dialogCreate();
        }

        this.normalBackground = getBackground();

        this.lockBtn = findViewById(R.id.media_player_locked_btn);
        this.mediaNameTv = (TextView) findViewById(R.id.pin_code_channel_name);

        rewindBack.setVisibility(GONE);
        rewindInfoView.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the switch's slot in the layout, so the other buttons
        // do not shift.
        rewindSwitch.setVisibility(isLiveRewind ? VISIBLE : INVISIBLE);

        videoLenTv.setVisibility(GONE);
        videoCurLenTv.setVisibility(GONE);
        // The seek bar is INVISIBLE but keeps its space; setRewindMode shows it again for live
        // rewind.
        seekBar.setVisibility(INVISIBLE);
        nextBtn.setVisibility(VISIBLE);
        prevBtn.setVisibility(VISIBLE);

        infoLayout.setVisibility(VISIBLE);
    }

    /**
     * Rewind shows the seek bar for TVSimpleDriver.setVideoLength to fill, hides channel
     * navigation and the info panel, and clears the rewind text.
     */
    public void setRewindMode() {
        this.tvMode = TVMode.REWIND_TV;
        createTVSimpleDriver();

        rewindBack.setVisibility(VISIBLE);
        rewindSwitch.setVisibility(INVISIBLE);
        rewindInfoView.setVisibility(VISIBLE);
        rewindText.setText("");

        videoLenTv.setVisibility(GONE);
        videoCurLenTv.setVisibility(GONE);
        seekBar.setVisibility(VISIBLE);
        nextBtn.setVisibility(GONE);
        prevBtn.setVisibility(GONE);

        infoLayout.setVisibility(GONE);
    }

    public TVMode getTvMode() {
        return tvMode;
    }

    /**
     * Dismissing here keeps an open PIN dialog from outliving the window of the detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The entry field is kept in tvPinCode for getEnteredPinCode and resetPinCode. Watch hands
     * control to the presenter, cancel clears the entry, and back or an outside tap closes the
     * dialog without clearing it.
     */
    public void dialogCreate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mob_pin_code_dialog_layout, null);
        tvPinCode = (TextView) view.findViewById(R.id.pin_code);

        builder.setView(view)
                .setPositiveButton(R.string.mob_dialog_watch_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        pinCodeLogic.pinCodeEntered();
                    }
                })
                .setNegativeButton(R.string.mob_dialog_cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resetPinCode();
                    }
                }).setCancelable(true);
        // Only built here; call sites show it through the lock button.
        dialog = builder.create();
    }

    public ViewGroup getInfoLayout() {
        Log.d("MediaPlayerControl", "getInfoLayout() = " + infoLayout);
        return infoLayout;
    }

    /**
     * Only VISIBLE counts; both INVISIBLE and GONE make the gated buttons ignore clicks.
     */
    private boolean isControlVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Both views may be null: tvPinCode exists only after dialogCreate, and the error label only
     * if the layout has it.
     */
    @Override
    public void resetPinCode() {
        if (tvPinCode != null) {
            tvPinCode.setText("");
        }

        if (incorrectPinCodeText != null) {
            incorrectPinCodeText.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void resetFocus() {
        if (tvPinCode != null) {
            tvPinCode.clearFocus();
        }
    }

    /**
     * Shows the lock layout first, then clears any earlier entry and error message, so each lock
     * starts empty.
     */
    @Override
    public void showPinCode(MediaObject mediaObject) {
        showLayout(true);

        resetPinCode();
    }

    @Override
    public void showLayout(boolean show) {
        // Set before setVisibility so the override sees the new value: true forces VISIBLE, false
        // lets INVISIBLE through.
        isShowLocked = show;
        if (show) {
            setBackgroundColor(Color.BLACK);
            setVisibility(View.VISIBLE);

            playBtn.setVisibility(INVISIBLE);
            pauseBtn.setVisibility(INVISIBLE);

            if (lockBtn != null) {
                lockBtn.setVisibility(VISIBLE);
            }

            if (mediaNameTv != null) {
                mediaNameTv.setVisibility(VISIBLE);
            }

        } else {
            // Restores the background captured in setTVMode, replacing the black shown while
            // locked.
            setBackground(normalBackground);
            setVisibility(INVISIBLE);
            if (incorrectPinCodeText != null) {
                incorrectPinCodeText.setVisibility(INVISIBLE);
            }

            // Leaves pause showing, the same button state as after next or play in TV mode.
            pauseBtn.setVisibility(VISIBLE);
            playBtn.setVisibility(INVISIBLE);

            if (lockBtn != null) {
                lockBtn.setVisibility(INVISIBLE);
            }

            if (mediaNameTv != null) {
                mediaNameTv.setVisibility(GONE);
            }
        }
    }

    @Override
    public void showLayoutWithIncorrectPinCodeMessage() {
        if (incorrectPinCodeText != null) {
            incorrectPinCodeText.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns null, not an empty string, when no dialog has been built, as in video mode.
     */
    @Override
    public String getEnteredPinCode() {

        if (tvPinCode != null) {
            return tvPinCode.getText().toString();
        }

        return null;
    }

    @NonNull
    @Override
    public Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    // While locked content is shown the control stays visible.
    @Override
    public void setVisibility(int visibility) {
        // showLayout(true) sets the flag first, so a driver's onEnded or the post in initComponent
        // cannot hide the lock screen.
        super.setVisibility(isShowLocked ? View.VISIBLE : visibility);
    }

    /**
     * Assigned in initComponent and createTVSimpleDriver, and checked for null at every use.
     */
    @Nullable
    private SimpleDriver speedDriver;

    /**
     * Holds the play/pause button toggling that both modes share; it gets VideoListener calls only
     * through the forwarding listener, not by registering itself.
     */
    abstract class SimpleDriver implements PlayerControlDriver, TordanorVideo.VideoListener {
        public abstract void setVideoLength(long current, long videoLength);

        /**
         * Shows play only while unlocked, but always hides pause, so a lock screen ends with both
         * buttons hidden.
         */
        private Runnable pauseRunable = new Runnable() {
            @Override
            public void run() {

                if (!isShowLocked) {
                    playBtn.setVisibility(VISIBLE);
                }

                pauseBtn.setVisibility(INVISIBLE);
            }
        };

        @Override
        public void pause() {
            // Both pause and the subclasses' play wait 300 ms, so rapid taps resolve in posting
            // order: pause at 0 and play at 100 end with pause showing at 400.
            pauseBtn.postDelayed(pauseRunable, 300);
        }

        @Override
        public void next() {
            playBtn.setVisibility(INVISIBLE);
            pauseBtn.setVisibility(VISIBLE);
        }

        @Override
        public void preview() {
            playBtn.setVisibility(INVISIBLE);
            pauseBtn.setVisibility(VISIBLE);
        }

        @Override
        public void onStartVideo() {

        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onEnded() {

        }

        @Override
        public void onSwitch() {

        }

        @Override
        public void onStopVideo() {

        }

        /**
         * Toggles only while unlocked, so the lock screen's hidden buttons stay hidden.
         */
        @Override
        public void onPauseVideo() {

            if (!isShowLocked) {
                playBtn.setVisibility(VISIBLE);
                pauseBtn.setVisibility(INVISIBLE);
            }
        }

        @Override
        public void onError() {

        }

        @Override
        public void onTracksListReceived(HashMap<TrackType, List<Track>> mapTracks) {

        }
    }

    /**
     * Drives TV mode: the seek bar carries live-rewind position, and next/preview are ignored
     * while the PIN lock is up.
     */
    class TVSimpleDriver extends SimpleDriver {

        public void setVideoLength(long current, long videoLength) {
            // The long values are cast to int, so anything above Integer.MAX_VALUE wraps.
            seekBar.setMax((int) videoLength);
            seekBar.setProgress((int) current);
            setLiveRewindValueText(current, videoLength);
        }

        private void setLiveRewindValueText(long current, long videoLength) {
        }

        @Override
        public void pause() {
            super.pause();
        }

        @Override
        public void next() {
            if (!isShowLocked) {
                super.next();
            }
        }

        /**
         * Uses the base next, which gives the same toggle as the base preview: pause shown, play
         * hidden.
         */
        @Override
        public void preview() {
            if (!isShowLocked) {
                super.next();
            }
        }

        @Override
        public void play() {
            // Delayed 300 ms to match the base pause, so the last tapped button decides the final
            // state.
            playBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playBtn.setVisibility(INVISIBLE);
                    pauseBtn.setVisibility(VISIBLE);
                }
            }, 300);
        }

        @Override
        public void userSeekChange() {

        }

        @Override
        public void seekStopTrackingTouch() {

        }
    }

    /**
     * Drives video mode: time labels, seek-bar ticking while playing, and resetting the buttons on
     * end.
     */
    class VideoDriver extends SimpleDriver {

        @Override
        public void setVideoLength(long current, long videoLength) {
            // With no current-time view, one combined string goes into videoLenTv; otherwise each
            // label gets its own value.
            if (videoCurLenTv == null) {
                videoLenTv.setText(DateFormatUtils.formProgrammeTimeString(current, videoLength));
            } else {
                videoLenTv.setText(DateFormatUtils.formProgrammeTimeString(videoLength));
                videoCurLenTv.setText(DateFormatUtils.formProgrammeTimeString(current));
            }
        }

        private RefreshTime refreshTimeRunnable = new RefreshTime();

        /**
         * Reposts itself every REFRESH_INTERVAL_MS through the outer view's queue, the same queue
         * removeCallbacks clears.
         */
        class RefreshTime implements Runnable {
            @Override
            public void run() {
                refreshTime();
                // The chain stops on its own once the player reports not playing, and onStartVideo
                // starts it again.
                if (tordanorVideoView.isPlaying()) {
                    postDelayed(this, REFRESH_INTERVAL_MS);
                }
            }
        }

        void refreshTime() {
            setVideoLength(tordanorVideoView.getCurrentPosition(), tordanorVideoView.getDuration());

            // A non-positive duration, such as before preparation, puts progress at 0. For
            // example, position 45000 with duration 120000 gives progress 45000 against the max
            // set in onPrepared.
            if (tordanorVideoView.getDuration() > 0) {
                Log.d("REFRESH", " current position " + ((int) tordanorVideoView.getCurrentPosition()) + " , " + ((int) tordanorVideoView.getDuration()));
                int value = (int) tordanorVideoView.getCurrentPosition();
                seekBar.setProgress(value);

            } else {
                seekBar.setProgress(0);

            }
        }

        public void pause() {
            super.pause();
        }

        public void play() {
            playBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playBtn.setVisibility(INVISIBLE);
                    pauseBtn.setVisibility(VISIBLE);
                }
            }, 300);
        }

        public void next() {
        }

        public void preview() {

        }

        public void userSeekChange() {


        }

        /**
         * Runs directly rather than posting, so labels update at once and, if playing, a new tick
         * is scheduled.
         */
        public void seekStopTrackingTouch() {
            refreshTimeRunnable.run();
        }

        @Override
        public void onStartVideo() {
            super.onStartVideo();
            // Posted rather than run, so the first tick happens after this callback returns.
            post(refreshTimeRunnable);
        }

        @Override
        public void onPrepared() {
            super.onPrepared();
            // Clears pending ticks before setting the new max and refreshing once, so the bar is
            // sized from this video's duration.
            removeCallbacks(refreshTimeRunnable);

            setVideoLength(tordanorVideoView.getCurrentPosition(), tordanorVideoView.getDuration());

            seekBar.setMax((int) tordanorVideoView.getDuration());
            Log.d("MediaPlayerControl", "onPrepared " + seekBar.getMax() + " " + ((int) tordanorVideoView.getDuration()) + " " + tordanorVideoView.getCurrentPosition());
            refreshTimeRunnable.run();
        }

        @Override
        public void onEnded() {
            super.onEnded();
            // Hides the bar at the end of a video unless a lock screen is shown, and leaves play
            // ready for a restart.
            setVisibility(GONE);
            playBtn.setVisibility(VISIBLE);
            pauseBtn.setVisibility(INVISIBLE);
        }

        @Override
        public void onPauseVideo() {
            super.onPauseVideo();
            removeCallbacks(refreshTimeRunnable);
        }

        @Override
        public void onError() {

        }
    }

    /**
     * SIMPLE_TV and REWIND_TV both report isTv, so code that checks only the flag treats both TV
     * modes alike.
     */
    public enum TVMode {
        NOT_TV(false), SIMPLE_TV(true), REWIND_TV(true);

        private boolean isTv;

        TVMode(boolean isTv) {
            this.isTv = isTv;
        }

        boolean isTv() {
            return isTv;
        }
    }

    /**
     * Commands from buttons and the seek bar, which each driver maps onto its own button and seek
     * handling.
     */
    interface PlayerControlDriver {
        void pause();

        void next();

        void preview();

        void play();

        void userSeekChange();

        void seekStopTrackingTouch();
    }

    /**
     * Host callbacks; seek methods pass position together with the seek bar's max so the host can
     * turn them into a fraction.
     */
    public interface MediaPlayerInterface {
        void onExitLiveRewind();

        void onNextBtn();

        void onPlayBtn();

        void onPauseBtn();

        void onPrevBtn();

        void onFullScreenBtn();

        void onUserSeekChange(int position, int maxLength);

        void onSeekStopTrackingTouch(int position, int maxLength);

        void onDispatchTouchEvent(MotionEvent motionEvent);
    }
}
