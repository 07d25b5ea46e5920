/*
 * Builds a set-top-box playback control bar over a TordanorVideo: it inflates its layout, gives
 * each button a focus scale helper and hint, and turns clicks, D-pad keys and touches into calls
 * on the video view and on a MediaPlayerInterface listener. A nested driver holds the current
 * speed multiplier and switches between a normal mode, which only mirrors the playback position
 * into the time texts and progress bar, and a speed mode, which seeks ahead or back by a fixed
 * amount on each one-second RefreshTime tick. The progress bar also carries a thumb that
 * left/right keys step through the video; on Enter, its pixel offset is turned back into
 * milliseconds and used as the seek target. A second area lists audio and subtitle tracks
 * delivered through the video listener, with a waiting or empty message shown when a panel is
 * opened before or without tracks. Callers supply adapters via setSubsAdapter, the video via
 * setTordanorVideoView and the callbacks via setListener before user input arrives.
 */
package com.tordanor.android.stb.ui.common.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.views_help.scalefocus.ScaleFocusHelper;
import com.tordanor.android.stb.ui.common.subtitle.TrackAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Starts hidden, because the post queued in initComponent sets it GONE. Each public event method
 * makes it VISIBLE again, while the button click handlers act only when it is already visible.
 */
public class MediaPlayerControl extends FrameLayout {
    /**
     * Period of the RefreshTime tick. In speed mode each tick is also one seek step, so a jump of
     * speed milliseconds happens once per second.
     */
    private static final long REFRESH_INTERVAL_MS = 1_000;
    /**
     * Delay after the last left/right key release before the thumb follows playback again and its
     * time hint is cleared, via postDVRFinishRunnable.
     */
    public static final int DELLAY_BEFORE_AVTOREFRESH_TUMB_VIEW_AFTER_WIND = 3000;

    /**
     * Bounds of the thumb step for left/right key presses. The step grows by
     * WIND_STEP_INCREASE_STEP from 10 s up to 60 s, and onDVRFinish drops it back to the minimum.
     */
    private static final int MIN_WIND_STEP_MS = 10000;
    private static final int MAX_WIND_STEP_MS = 60000;
    private static final int WIND_STEP_INCREASE_STEP = 5000;

    /**
     * Playback multipliers indexed by speedXIndex. Negatives rewind and 1 is normal play; a
     * multiplier times VIDEO_WIND_SPEED gives the milliseconds sought per tick, e.g. 8 gives 80000
     * ms each second.
     */
    public static final byte[] DEFAULT_SPEED_X = new byte[]{-32, -16, -8, -2, 1, 2, 8, 16, 32};
    /**
     * Index of the 1 entry in DEFAULT_SPEED_X. speedSwitch returns here whenever it reverses
     * direction or runs off either end of the table.
     */
    public static final int DEFAULT_SPEED_INDEX = 4;
    public static final int VIDEO_WIND_SPEED = 10_000;

    private RecyclerView audioTrackList;
    private RecyclerView subtitleTrackList;

    /**
     * Vertical slack in pixels above and below the progress bar within which a touch still counts
     * as on the bar.
     */
    private float mediaPlayerProgressTouchHeight = 20f;

    private ProgressBar progressBar;
    private TordanorVideo tordanorVideoView;
    private Drawable subtitleIcon;
    private Drawable audioIcon;
    private RefreshTime refreshTimeRunnable;

    private View prevBtn;
    private View rwBackBtn;
    private View fastForwardBtn;
    private View nextBtn;
    private View playBtn;
    private View playBtnContainer;
    private View pauseBtn;
    private View pauseBtnContainer;
    private View audioContainer;
    private View subtitleContainer;
    private View noItemsContainer;
    private View mainTrackContainer;
    private View subtitleTrackBtn;
    private View audioTrackBtn;

    private View prevBtnHint;
    private View rwBackBtnHint;
    private View fastForwardBtnHint;
    private View nextBtnHint;
    private View playBtnHint;
    private View pauseBtnHint;
    private View settingsBtn;
    private View settingsHint;

    /**
     * Driver that owns the speed index and mode; created in initComponent before any listener can
     * fire.
     */
    private PlayerManagable speedDriver;

    private ScaleFocusHelper rwBackBtnScaleFocusHelper;
    private ScaleFocusHelper fastForwardBtnScaleFocusHelper;
    private ScaleFocusHelper prevBtnScaleFocusHelper;
    private ScaleFocusHelper settingScaleFocusHelper;
    private ScaleFocusHelper nextBtnScaleFocusHelper;
    private ScaleFocusHelper playBtnScaleFocusHelper;
    private ScaleFocusHelper pauseBtnScaleFocusHelper;
    private ScaleFocusHelper progressScaleFocusHelper;

    private TextView videoLenTv;
    private TextView videoCurLenTv;
    private TextView speedTv;
    private TextView trackCaptionNoItems;
    private TextView trackMessageNoItems;
    private TextView customThumbHint;
    /**
     * Marker on the progress bar, moved with translationX. Its pixel offset divided by the bar
     * width gives the fraction of the video to seek to.
     */
    private View customThumb;
    private View infoLayout;

    private TrackAdapter audioAdapter;
    private TrackAdapter subtitleAdapter;

    @Nullable
    private String previousVideoName;
    @Nullable
    private String nextVideoName;
    /**
     * Duration last passed to setVideoLength. Every thumb-to-time conversion divides by it, and a
     * value of 0 makes them return 0 or place the thumb at the start.
     */
    private long videoLenght;

    private String noSubMessage;
    private String noAudioMessage;
    private String noAudioCaption;
    private String noSubtitleCaption;
    private String waitMessage;

    /**
     * Gates onPreviousEvent and onNextEvent and tracks whether the prev/next buttons are shown.
     */
    private boolean isVisibleNavigateButtons = true;
    /**
     * Set once tracks or an error arrive and cleared by onSwitch. It decides whether opening a
     * track panel shows the list or a waiting message.
     */
    private boolean isInfoReceived = false;
    /**
     * Records that the audio panel was opened while waiting, so that configureAfterTrackReceived
     * and refreshTracksNoData fill the audio panel rather than the subtitle one when data lands.
     */
    private boolean isAudio = false;

    /**
     * Milliseconds sought per tick in speed mode. setMode recomputes it as multiplier times
     * VIDEO_WIND_SPEED; it starts at the 1x value.
     */
    private int speed = VIDEO_WIND_SPEED;

    /**
     * Current thumb step in milliseconds for left/right keys on the progress bar; grown by
     * increaseRewindStep and reset by onDVRFinish.
     */
    private float dvrStep;
    private boolean isDVRState;
    /**
     * True while the user steps the thumb and for the delay after release, so NormalMode does not
     * snap the thumb back to the playback position.
     */
    private boolean isPausedThumbRefreshishing;

    private MediaPlayerInterface mediaPlayerInterface;

    /**
     * Each constructor forwards to initComponent, passing zero for any style argument it does not
     * take.
     */
    public MediaPlayerControl(Context context) {
        super(context);
        initComponent(context, null, 0, 0);
    }

    public MediaPlayerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0, 0);
    }

    public MediaPlayerControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MediaPlayerControl(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads four scale factors from the theme, each defaulting to 1.0, and inflates the layout
     * into this view. It then looks up the children, gives each button a ScaleFocusHelper with
     * those factors, and loads the track panel icons and texts. Click listeners are not attached
     * here; setListener does that.
     */
    private void initComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        float progressScaleUp = 1.0f;
        float progressScaleDown = 1.0f;
        float buttonScaleUp = 1.0f;
        float buttonScaleDown = 1.0f;
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MediaPlayerControl, defStyleAttr, defStyleRes);
        try {
            progressScaleUp = ta.getFloat(R.styleable.MediaPlayerControl_progress_scale_Up, progressScaleUp);
            progressScaleDown = ta.getFloat(R.styleable.MediaPlayerControl_progress_scale_Down, progressScaleDown);
            buttonScaleUp = ta.getFloat(R.styleable.MediaPlayerControl_button_scale_Up, buttonScaleUp);
            buttonScaleDown = ta.getFloat(R.styleable.MediaPlayerControl_button_scale_Down, buttonScaleDown);
        } finally {
            // Recycled in finally, so the TypedArray is returned even if a read throws.
            ta.recycle();
        }

        LayoutInflater.from(getContext()).inflate(R.layout.stb_media_player_layout, this);

        speedTv = (TextView) findViewById(R.id.stb_media_player_current_speed);

        // The listener field is already set at this point, since field initializers run before the
        // constructor body calls initComponent.
        speedDriver = new StbMaterialPlayerDriver();
        speedDriver.setSpeedModeListener(speedModeChangingListener);

        prevBtn = findViewById(R.id.stb_media_player_prev_btn);
        prevBtnHint = findViewById(R.id.stb_player_btn_preview_hint);
        prevBtnHint.setSelected(true);
        prevBtnScaleFocusHelper = new ScaleFocusHelper();
        prevBtnScaleFocusHelper.initHelperWithElevationOnly(context, prevBtn, attrs, defStyleAttr, 0);
        prevBtnScaleFocusHelper.setScaleValue(buttonScaleUp, buttonScaleDown);

        rwBackBtn = findViewById(R.id.stb_media_player_rewind_back_btn);
        rwBackBtnHint = findViewById(R.id.stb_player_btn_rewind_back_hint);
        rwBackBtnHint.setSelected(true);
        rwBackBtnScaleFocusHelper = new ScaleFocusHelper();
        rwBackBtnScaleFocusHelper.initHelperWithElevationOnly(context, rwBackBtn, attrs, defStyleAttr, 0);
        rwBackBtnScaleFocusHelper.setScaleValue(buttonScaleUp, buttonScaleDown);

        playBtn = findViewById(R.id.stb_media_player_play_btn);
        playBtnContainer = findViewById(R.id.stb_media_player_play_btn_container);
        playBtnHint = findViewById(R.id.stb_player_btn_play_hint);
        playBtnScaleFocusHelper = new ScaleFocusHelper();
        playBtnScaleFocusHelper.initHelperWithElevationOnly(context, playBtn, attrs, defStyleAttr, 0);
        playBtnScaleFocusHelper.setScaleValue(buttonScaleUp, buttonScaleDown);

        pauseBtn = findViewById(R.id.stb_media_player_pause_btn);
        pauseBtnContainer = findViewById(R.id.stb_media_player_pause_btn_container);
        pauseBtnHint = findViewById(R.id.stb_player_btn_pause_hint);
        pauseBtnScaleFocusHelper = new ScaleFocusHelper();
        pauseBtnScaleFocusHelper.initHelperWithElevationOnly(context, pauseBtn, attrs, defStyleAttr, 0);
        pauseBtnScaleFocusHelper.setScaleValue(buttonScaleUp, buttonScaleDown);

        fastForwardBtn = findViewById(R.id.media_player_fast_forward_btn);
        fastForwardBtnHint = findViewById(R.id.stb_player_btn_fast_forward_hint);
        fastForwardBtnHint.setSelected(true);
        fastForwardBtnScaleFocusHelper = new ScaleFocusHelper();
        fastForwardBtnScaleFocusHelper.initHelperWithElevationOnly(context, fastForwardBtn, attrs, defStyleAttr, 0);
        fastForwardBtnScaleFocusHelper.setScaleValue(buttonScaleUp, buttonScaleDown);

        nextBtn = findViewById(R.id.stb_media_player_next_btn);
        nextBtnHint = findViewById(R.id.stb_player_btn_next_hint);
        nextBtnHint.setSelected(true);
        nextBtnScaleFocusHelper = new ScaleFocusHelper();
        nextBtnScaleFocusHelper.initHelperWithElevationOnly(context, nextBtn, attrs, defStyleAttr, 0);
        nextBtnScaleFocusHelper.setScaleValue(buttonScaleUp, buttonScaleDown);

        settingsBtn = findViewById(R.id.stb_media_player_setting_button);
        settingsHint = findViewById(R.id.stb_player_btn_settings_hint);
        settingScaleFocusHelper = new ScaleFocusHelper();
        settingScaleFocusHelper.initHelperWithElevationOnly(context, settingsBtn, attrs, defStyleAttr, 0);
        settingScaleFocusHelper.setScaleValue(buttonScaleUp, buttonScaleDown);

        audioContainer = findViewById(R.id.stb_media_player_audio_container);
        subtitleContainer = findViewById(R.id.stb_media_player_subtitle_container);
        mainTrackContainer = findViewById(R.id.stb_media_player_main_track_container);
        audioTrackBtn = findViewById(R.id.stb_media_player_audio_btn);
        subtitleTrackBtn = findViewById(R.id.stb_media_player_subtitle_btn);

        // Each track list gets its own vertical, non-reversed LinearLayoutManager, because a
        // layout manager can be attached to only one RecyclerView.
        LinearLayoutManager layoutManagerAudioTracks
                = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager layoutManagerTextTracks
                = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        subtitleTrackList = (RecyclerView) findViewById(R.id.player_subtitle_track_list);
        audioTrackList = (RecyclerView) findViewById(R.id.player_audio_track_list);
        subtitleTrackList.setLayoutManager(layoutManagerTextTracks);
        audioTrackList.setLayoutManager(layoutManagerAudioTracks);
        subtitleTrackList.setHasFixedSize(true);
        subtitleTrackList.setHasFixedSize(true);

        // Context.getDrawable exists from API 21 on; older releases fall back to
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            subtitleIcon = getContext().getDrawable(R.drawable.ic_tv_channel_info_subtitle_track_header);
            audioIcon = getContext().getDrawable(R.drawable.ic_tv_channel_info_audio_track_header);
        } else {
            subtitleIcon = getContext().getResources().getDrawable(R.drawable.ic_tv_channel_info_subtitle_track_header);
            audioIcon = getContext().getResources().getDrawable(R.drawable.ic_tv_channel_info_audio_track_header);
        }
        noSubMessage = getContext().getString(R.string.stb_no_subtitles_message);
        noAudioMessage = getContext().getString(R.string.stb_no_audio_tracks_message);
        noAudioCaption = getContext().getString(R.string.stb_tv_channel_info_audio_header);
        noSubtitleCaption = getContext().getString(R.string.subtitles_header);
        waitMessage = getContext().getString(R.string.stb_wait_tracks_message);

        noItemsContainer = findViewById(R.id.stb_media_player_container_no_items);
        trackMessageNoItems = (TextView) findViewById(R.id.stb_tv_channel_info_noitems_message);
        trackCaptionNoItems = (TextView) findViewById(R.id.stb_tv_channel_info_header_not_items);

        videoLenTv = (TextView) findViewById(R.id.stb_media_player_time_tv);
        videoCurLenTv = (TextView) findViewById(R.id.stb_media_player_current_time_tv);

        progressBar = (ProgressBar) findViewById(R.id.stb_media_progress_bar);
        // Key, focus and touch handling on the progress bar is delegated to the driver and to the
        // thumb logic further down.
        progressBar.setOnKeyListener(onProgressKeyListener);
        progressBar.setOnFocusChangeListener(onProgressFocusChangeListener);
        progressScaleFocusHelper = new ScaleFocusHelper();
        progressScaleFocusHelper.initHelperWithElevationOnly(context, progressBar, attrs, defStyleAttr, 0);
        progressScaleFocusHelper.setScaleValue(0.f, progressScaleUp
                , 0.f, progressScaleDown);
        progressBar.setOnTouchListener(progressTouchListener);

        customThumb = findViewById(R.id.stb_media_custom_thumb);
        customThumbHint = (TextView) findViewById(R.id.stb_media_custom_thumb_hint);

        refreshTimeRunnable = new RefreshTime();
        infoLayout = (ViewGroup) findViewById(R.id.media_screen_info_tablet_layout);

        // Runs after construction on the view's message queue. It puts the driver in normal mode,
        // which also sets currentMode, focuses Play and hides the whole control until an event
        // method shows it. Normal mode does not use the video view, which may not be set yet.
        post(new Runnable() {
            @Override
            public void run() {
                speedDriver.setNormalSpeed();
                playBtn.requestFocus();
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both the TEXT and AUDIO keys must map to non-null lists, and setSubsAdapter must have run
     * first, since both adapters and both lists are dereferenced. After refreshing the adapters it
     * shows or hides the lists and header buttons. If a panel was opened while the no-items box
     * showed the waiting text, configureAfterTrackReceived replaces it.
     */
    public void setTracks(HashMap<TrackType, List<Track>> tracks) {
        subtitleTrackList.setAdapter(subtitleAdapter);
        subtitleAdapter.refreshTrackList(tracks.get(TrackType.TEXT));
        audioAdapter.refreshTrackList(tracks.get(TrackType.AUDIO));
        audioTrackList.setAdapter(audioAdapter);

        configureTracksViewsBasicVisibility(tracks.get(TrackType.AUDIO).isEmpty(), tracks.get(TrackType.TEXT).isEmpty());

        if (noItemsContainer.getVisibility() == View.VISIBLE) {
            configureAfterTrackReceived(tracks);
        }
        isInfoReceived = true;
    }

    /**
     * Picks the panel by isAudio. With tracks of that type it swaps the no-items box for the list;
     * otherwise it keeps the box and changes its text from waiting to the no-tracks message.
     */
    private void configureAfterTrackReceived(HashMap<TrackType, List<Track>> tracks) {
        if (isAudio) {
            if (!tracks.get(TrackType.AUDIO).isEmpty()) {
                noItemsContainer.setVisibility(View.GONE);
                audioContainer.setVisibility(View.VISIBLE);
            } else {
                trackMessageNoItems.setText(noAudioMessage);
            }
        } else {
            if (!tracks.get(TrackType.TEXT).isEmpty()) {
                noItemsContainer.setVisibility(View.GONE);
                subtitleContainer.setVisibility(View.VISIBLE);
            } else {
                trackMessageNoItems.setText(noSubMessage);
            }
        }
    }

    public void setSubsAdapter(TrackAdapter subsAdapter, TrackAdapter audioAdapter) {
        this.audioAdapter = audioAdapter;
        this.subtitleAdapter = subsAdapter;
    }

    /**
     * Hides the header row, both list panels and the no-items box; used on a source switch.
     */
    public void hideTracksViews() {
        mainTrackContainer.setVisibility(View.GONE);
        audioContainer.setVisibility(View.GONE);
        subtitleContainer.setVisibility(View.GONE);
        noItemsContainer.setVisibility(View.GONE);
    }

    /**
     * The header buttons' visibility doubles as the record of which track types exist;
     * showAudioContainer, showSubtitlesContainer and hideTrackContainers read it later. Settings
     * becomes INVISIBLE only when both types are empty, so audio empty with subtitles present
     * still leaves it VISIBLE.
     */
    private void configureTracksViewsBasicVisibility(boolean isAudioEmpty, boolean isSubEmpty) {
        settingsBtn.setVisibility((isAudioEmpty && isSubEmpty) ? View.INVISIBLE : View.VISIBLE);

        audioTrackList.setVisibility(isAudioEmpty ? View.GONE : View.VISIBLE);
        subtitleTrackList.setVisibility(isSubEmpty ? View.GONE : View.VISIBLE);
        audioTrackBtn.setVisibility(isAudioEmpty ? View.GONE : View.VISIBLE);
        subtitleTrackBtn.setVisibility(isSubEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Has three outcomes. With tracks known and audio present, it shows the list and focuses it.
     * With tracks known but no audio, it shows the no-items box with the audio caption, icon and
     * no-audio text. With tracks not yet known, it shows the box with the waiting text and sets
     * isAudio so that setTracks fills this panel later.
     */
    public void showAudioContainer() {
        subtitleContainer.setVisibility(View.GONE);
        mainTrackContainer.setVisibility(View.GONE);
        noItemsContainer.setVisibility(View.GONE);

        if (isInfoReceived) {
            if (audioTrackBtn.getVisibility() == VISIBLE) {
                noItemsContainer.setVisibility(View.GONE);
                audioContainer.setVisibility(View.VISIBLE);
                // Focus is requested in a post so that it happens after the list has become
                // visible and been laid out.
                audioTrackList.post(new Runnable() {
                    @Override
                    public void run() {
                        audioTrackList.requestFocus();
                    }
                });
            } else {
                noItemsContainer.setVisibility(View.VISIBLE);
                trackCaptionNoItems.setText(noAudioCaption);
                trackCaptionNoItems.setCompoundDrawablesWithIntrinsicBounds(audioIcon, null, null, null);
                trackMessageNoItems.setText(noAudioMessage);
            }
        } else {
            noItemsContainer.setVisibility(View.VISIBLE);
            trackCaptionNoItems.setText(noAudioCaption);
            trackCaptionNoItems.setCompoundDrawablesWithIntrinsicBounds(audioIcon, null, null, null);
            isAudio = true;
            trackMessageNoItems.setText(waitMessage);
        }
    }

    /**
     * Subtitle counterpart of showAudioContainer. It does not touch isAudio;
     * configureAfterTrackReceived fills the subtitle panel only when isAudio is false.
     */
    public void showSubtitlesContainer() {
        audioContainer.setVisibility(View.GONE);
        mainTrackContainer.setVisibility(View.GONE);
        noItemsContainer.setVisibility(View.GONE);

        if (isInfoReceived) {
            if (subtitleTrackBtn.getVisibility() == VISIBLE) {
                noItemsContainer.setVisibility(View.GONE);
                subtitleContainer.setVisibility(View.VISIBLE);
                subtitleTrackList.post(new Runnable() {
                    @Override
                    public void run() {
                        subtitleTrackList.requestFocus();
                    }
                });
            } else {
                noItemsContainer.setVisibility(View.VISIBLE);
                trackCaptionNoItems.setText(noSubtitleCaption);
                trackCaptionNoItems.setCompoundDrawablesWithIntrinsicBounds(subtitleIcon, null, null, null);
                trackMessageNoItems.setText(noSubMessage);
            }
        } else {
            noItemsContainer.setVisibility(View.VISIBLE);
            trackCaptionNoItems.setText(noSubtitleCaption);
            trackCaptionNoItems.setCompoundDrawablesWithIntrinsicBounds(subtitleIcon, null, null, null);
            trackMessageNoItems.setText(waitMessage);
        }
    }

    public boolean isSubOrAudioContainerActive() {
        return audioContainer.getVisibility() == View.VISIBLE || subtitleContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isMainTrackContainerVisible() {
        return mainTrackContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns from a list panel to the header. The header row stays only when both track types
     * exist, and focus goes to the subtitle header if it is shown, otherwise to the audio header.
     */
    public void hideTrackContainers() {
        mainTrackContainer.setVisibility(audioTrackBtn.getVisibility() == VISIBLE
                && subtitleTrackBtn.getVisibility() == VISIBLE ? VISIBLE : GONE);
        audioContainer.setVisibility(View.GONE);
        noItemsContainer.setVisibility(View.GONE);
        subtitleContainer.setVisibility(View.GONE);

        if (subtitleTrackBtn.getVisibility() == VISIBLE) {
            subtitleTrackBtn.requestFocus();
        } else {
            audioTrackBtn.requestFocus();
        }
    }

    /**
     * Used on a playback error. It ends the waiting state by showing the no-tracks text for
     * whichever panel isAudio names, and marks the data as received.
     */
    private void refreshTracksNoData() {
        if (isAudio) {
            trackMessageNoItems.setText(noAudioMessage);
        } else {
            trackMessageNoItems.setText(noSubMessage);
        }
        isInfoReceived = true;
    }

    /**
     * The prev/next buttons become GONE, not INVISIBLE, so the remaining buttons close up. The
     * flag also turns the prev/next event methods into no-ops.
     */
    public void hideNavigateButtons() {
        isVisibleNavigateButtons = false;
        prevBtn.setVisibility(GONE);
        nextBtn.setVisibility(GONE);
    }

    public void showNavigateButtons() {
        isVisibleNavigateButtons = true;
        prevBtn.setVisibility(VISIBLE);
        nextBtn.setVisibility(VISIBLE);
    }

    /**
     * Stores the callback target and attaches the click and focus listeners; until this runs,
     * button clicks do nothing. Each view is null-checked, and the two header buttons get click
     * listeners only.
     */
    public void setListener(MediaPlayerInterface mediaPlayerInterface) {
        this.mediaPlayerInterface = mediaPlayerInterface;

        if (prevBtn != null) {
            prevBtn.setOnClickListener(onPrevClickListener);
            prevBtn.setOnFocusChangeListener(onPrevFocusChangeListener);
        }

        if (rwBackBtn != null) {
            rwBackBtn.setOnClickListener(onRwBackClickListener);
            rwBackBtn.setOnFocusChangeListener(onRwBackFocusChangeListener);
        }

        if (playBtn != null) {
            playBtn.setOnClickListener(onPlayClickListener);
            playBtn.setOnFocusChangeListener(onPlayFocusChangeListener);
        }

        if (pauseBtn != null) {
            pauseBtn.setOnClickListener(onPauseClickListener);
            pauseBtn.setOnFocusChangeListener(onPauseFocusChangeListener);
        }

        if (fastForwardBtn != null) {
            fastForwardBtn.setOnClickListener(onFastForwardClickListener);
            fastForwardBtn.setOnFocusChangeListener(onFastForwardFocusChangeListener);
        }

        if (nextBtn != null) {
            nextBtn.setOnFocusChangeListener(onNextFocusChangeListener);
            nextBtn.setOnClickListener(onNextClickListener);
        }

        if (settingsBtn != null) {
            settingsBtn.setOnClickListener(onSettingClickListener);
            settingsBtn.setOnFocusChangeListener(onSettingsFocusChangeListener);
        }

        if (audioTrackBtn != null)
            audioTrackBtn.setOnClickListener(onAudioHeaderClickListener);
        if (subtitleTrackBtn != null)
            subtitleTrackBtn.setOnClickListener(onSubtitleHeaderClickListener);
    }

    /**
     * The names are read only when a prev/next hint is rebuilt, which happens on focus change or
     * after a prev/next event.
     */
    public void setNextVideoName(@Nullable String nextVideoName) {
        this.nextVideoName = nextVideoName;
    }

    public void setPreviousVideoName(@Nullable String previousVideoName) {
        this.previousVideoName = previousVideoName;
    }

    /**
     * Registers the control so that start, pause, prepared, end, switch, error and track events
     * drive the refresh loop and the track panels. It must be called before any playback event
     * method runs or the progress bar gains focus, since both use the video view.
     */
    public void setTordanorVideoView(TordanorVideo tordanorVideoView) {
        this.tordanorVideoView = tordanorVideoView;
        this.tordanorVideoView.addTordanorVideoViewListener(onPreparedListener);
    }

    public ViewGroup getInfoLayout() {
        Log.d("MediaPlayerControl", "getInfoLayout() = " + infoLayout);
        return (ViewGroup) infoLayout;
    }

    public boolean isSpeedMode() {
        return speedDriver.isSpeedMode();
    }

    /**
     * Returns the driver to 1x, which also resets the speed index and refreshes the speed texts.
     */
    public void setNormalSpeed() {
        speedDriver.setNormalSpeed();
    }

    /**
     * Set the video length from @current to @videoLength
     *
     * @param current     current time. pass 0 if you want set 00:00:00
     * @param videoLength lenght of video. pass 0 if you want set 00:00:00
     */
    private void setVideoLength(long current, long videoLength) {
        // Layouts without a separate current-time view get one combined string; otherwise each
        // view gets its own text. The stored duration feeds all thumb calculations.
        if (videoCurLenTv == null) {
            videoLenTv.setText(DateFormatUtils.formProgrammeTimeString(current, videoLength));
        } else {
            videoLenTv.setText(DateFormatUtils.formProgrammeTimeString(videoLength));
            videoCurLenTv.setText(DateFormatUtils.formProgrammeTimeString(current));
        }

        videoLenght = videoLength;
    }

    private boolean isControlVisible() {
        return getVisibility() == VISIBLE;
    }

    //======================================================================
    // RUNNABLE
    //======================================================================
    Runnable postDVRFinishRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs DELLAY_BEFORE_AVTOREFRESH_TUMB_VIEW_AFTER_WIND ms after the last key release.
            // It lets NormalMode move the thumb with playback again and clears the time hint.
            isPausedThumbRefreshishing = false;
            hideThumbViewHint();
        }
    };

    //======================================================================
    // INTERNAL LISTENERS
    //======================================================================
    private final TordanorVideo.VideoListener onPreparedListener = new TordanorVideo.VideoListener() {
        @Override
        public void onStartVideo() {
            // Playback began, so it shows the pause button and starts the one-second refresh loop
            // on the view's queue.
            setPlayButtonVisibility(false);
            post(refreshTimeRunnable);
        }

        @Override
        public void onPauseVideo() {
            // Stops the loop. RefreshTime also stops rescheduling itself once the video is no
            // longer playing.
            removeCallbacks(refreshTimeRunnable);
        }

        @Override
        public void onStopVideo() {
        }

        @Override
        public void onPrepared() {
            // Any pending tick is cancelled before the direct run below, so at most one chain of
            // RefreshTime callbacks stays queued. The run reschedules itself only if the video is
            // playing.
            removeCallbacks(refreshTimeRunnable);

            setVideoLength(tordanorVideoView.getCurrentPosition(), tordanorVideoView.getDuration());

            Log.d("REFRESH", "MAX " + (int) tordanorVideoView.getDuration());
            // The progress maximum is the duration in milliseconds cast to int, matching the
            // millisecond values later passed to setProgress.
            progressBar.setMax((int) tordanorVideoView.getDuration());
            refreshTimeRunnable.run();
        }

        @Override
        public void onEnded() {
            // At the end of the media the control returns to 1x and hides.
            setNormalSpeed();
            setVisibility(GONE);
        }

        @Override
        public void onSwitch() {
            // On a source switch the old tracks are dropped and both flags reset, so panels show
            // the waiting text again. Settings stays hidden until setTracks shows it.
            if (subtitleAdapter != null && audioAdapter != null) {
                subtitleAdapter.clearData();
                audioAdapter.clearData();
            }
            isInfoReceived = false;
            isAudio = false;
            hideTracksViews();

            settingsBtn.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onError() {
            // An error ends any wait for tracks with the no-tracks message.
            refreshTracksNoData();
            Log.d("Restart", " onPreparedListener onError");
        }

        @Override
        public void onTracksListReceived(HashMap<TrackType, List<Track>> tracksMap) {
            setTracks(tracksMap);
        }
    };

    private PlayerManagable.SpeedModeChangingListener speedModeChangingListener = new PlayerManagable.SpeedModeChangingListener() {
        @Override
        public void onSpeedModeChange() {
            // Runs on every setMode, including a change of multiplier within speed mode. It
            // rewrites the speed texts and shows the speed label if the driver is in speed mode.
            prepareSpeedViews();
            setVisibilitySpeedViewIfSpeedMode(true);
        }
    };

    //======================================================================
    // CONTROL BUTTON LISTENERS
    //======================================================================
    private final View.OnClickListener onFastForwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            // Clicks act only while the control is shown; the public event methods, which show the
            // control themselves, can be called directly.
            if (isControlVisible()) {
                onFastForwardEvent();
            }
        }
    };

    private View.OnFocusChangeListener onFastForwardFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            fastForwardBtnHint.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
            fastForwardBtnScaleFocusHelper.onFocusChanged(hasFocus);
            // When fast-forward is focused at a forward speed, its hint already shows the speed,
            // so the separate speed label is hidden. In every other case the label shows if the
            // driver is in speed mode.
            if (hasFocus && speedDriver.getSpeedX() > 1) {
                setVisibilitySpeedViewIfSpeedMode(false);
            } else {
                setVisibilitySpeedViewIfSpeedMode(true);
            }
        }
    };

    private final View.OnClickListener onNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                onNextEvent();
            }
        }
    };

    private View.OnFocusChangeListener onNextFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The hint text is rebuilt from nextVideoName on every focus change, so a name set
            // later is picked up.
            amendNextBtnHintVideoName();
            nextBtnHint.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
            nextBtnScaleFocusHelper.onFocusChanged(hasFocus);
        }
    };

    private final View.OnClickListener onPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                onPlayEvent();
            }
        }
    };

    private View.OnClickListener onSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opening or closing settings first closes any open track list and moves focus to a
            // header button, then toggles the header row.
            if (audioContainer.getVisibility() == View.VISIBLE ||
                    subtitleContainer.getVisibility() == View.VISIBLE) {
                audioContainer.setVisibility(View.GONE);
                subtitleContainer.setVisibility(View.GONE);
            }

            if (subtitleTrackBtn.getVisibility() == View.VISIBLE) {
                subtitleTrackBtn.requestFocus();
            } else {
                audioTrackBtn.requestFocus();
            }

            mainTrackContainer.setVisibility(mainTrackContainer.getVisibility() != View.VISIBLE ?
                    View.VISIBLE : View.GONE);
        }
    };

    private View.OnFocusChangeListener onSettingsFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            settingsHint.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            settingScaleFocusHelper.onFocusChanged(hasFocus);
        }
    };

    private View.OnClickListener onAudioHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showAudioContainer();
        }
    };

    private View.OnClickListener onSubtitleHeaderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showSubtitlesContainer();
        }
    };

    private View.OnFocusChangeListener onPlayFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            playBtnHint.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
            playBtnScaleFocusHelper.onFocusChanged(hasFocus);
        }
    };

    private final View.OnClickListener onPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                onPauseEvent();
            }
        }
    };

    private View.OnFocusChangeListener onPauseFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            pauseBtnHint.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
            pauseBtnScaleFocusHelper.onFocusChanged(hasFocus);
        }
    };

    private final View.OnClickListener onPrevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                onPreviousEvent();
            }
        }
    };

    private View.OnFocusChangeListener onPrevFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Same as the next-button listener: the hint is refreshed from previousVideoName
            // before its visibility changes.
            amendPreviewBtnHintVideoName();
            prevBtnHint.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
            prevBtnScaleFocusHelper.onFocusChanged(hasFocus);
        }
    };

    private final View.OnClickListener onRwBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                onRewindEvent();
            }
        }
    };

    private View.OnFocusChangeListener onRwBackFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            rwBackBtnHint.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
            rwBackBtnScaleFocusHelper.onFocusChanged(hasFocus);
            // Rewind counterpart of the fast-forward rule: the label hides when the focused rewind
            // hint already shows a negative speed.
            if (hasFocus && speedDriver.getSpeedX() < 1) {
                setVisibilitySpeedViewIfSpeedMode(false);
            } else {
                setVisibilitySpeedViewIfSpeedMode(true);
            }
        }
    };

    private final View.OnKeyListener onProgressKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.d("MediaPlayerControl", "onProgressKeyListener onKey");
            // Returns whether the driver consumed the key, so unconsumed keys keep their default
            // focus movement.
            return speedDriver.onProgressKey(keyCode, event);
        }
    };

    private View.OnFocusChangeListener onProgressFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus shows the thumb at the current playback position. Losing focus hides
            // the thumb and its hint and resets its offset.
            if (!hasFocus) {
                hideThumbView();
            } else {
                showThumbView(tordanorVideoView.getCurrentPosition());
            }

            progressScaleFocusHelper.onFocusChanged(hasFocus);
        }
    };

    View.OnTouchListener progressTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("MediaPlayerControl", "progressTouchListener onTouch");
            // Always returns true, so the bar keeps receiving the moves and the ACTION_UP of every
            // touch that starts on it.
            speedDriver.onProgressTouch(v, event);
            return true;
        }
    };

    //////////////////////////////////////////////////
    //                  Methodes
    //////////////////////////////////////////////////
    public void onRewindEvent() {
        // Order matters here. Focusing rewind first runs its focus listener with the old speed,
        // speedSwitch then fires the mode listener, which may show the label, and the last call
        // hides it again.
        setVisibility(VISIBLE);
        rwBackBtn.requestFocus();
        speedDriver.speedSwitch(false);
        mediaPlayerInterface.onRwBackBtn();
        Log.d("REFRESH", "speed " + speed);
        setVisibilitySpeedViewIfSpeedMode(false);
    }

    /**
     * Forward counterpart of onRewindEvent. From 1x, successive presses give 2x, 8x, 16x and 32x,
     * and the next press wraps back to 1x.
     */
    public void onFastForwardEvent() {
        setVisibility(VISIBLE);
        fastForwardBtn.requestFocus();
        speedDriver.speedSwitch(true);
        mediaPlayerInterface.onFastForwardBtn();
        setVisibilitySpeedViewIfSpeedMode(false);
        Log.d("REFRESH", "speed " + speed);
    }

    public void onPlayPauseEvent() {
        setVisibility(VISIBLE);

        // The play container is visible only while paused, so this toggles playback.
        if (playBtnContainer.getVisibility() == VISIBLE) {
            onPlayEvent();
        } else {
            onPauseEvent();
        }
    }

    /**
     * Notifies the listener, pauses the video and forces 1x, then shows Play and focuses it.
     */
    public void onPauseEvent() {
        setVisibility(VISIBLE);
        mediaPlayerInterface.onPauseBtn();
        speedDriver.pause();
        setPlayButtonVisibility(true);
        playBtnContainer.requestFocus();
    }

    /**
     * Like onPauseEvent, but it also seeks to 0 and resets the time text and progress bar to the
     * start.
     */
    public void onStopEvent() {
        setVisibility(VISIBLE);
        tordanorVideoView.seekTo(0);
        mediaPlayerInterface.onPauseBtn();
        speedDriver.pause();
        setPlayButtonVisibility(true);
        playBtnContainer.requestFocus();

        setVideoLength(0, tordanorVideoView.getDuration());
        progressBar.setProgress(0);
    }

    public void onPlayEvent() {
        setVisibility(VISIBLE);
        // Starts playback at 1x, then shows Pause and focuses it.
        speedDriver.play();
        mediaPlayerInterface.onPlayBtn();
        setPlayButtonVisibility(false);
        pauseBtnContainer.requestFocus();
    }

    public void onPreviousEvent() {
        // Does nothing while navigation is hidden. Otherwise it notifies the listener, resets to
        // 1x, shows Pause and refreshes the prev hint.
        if (isVisibleNavigateButtons) {
            setVisibility(VISIBLE);
            mediaPlayerInterface.onPrevBtn();
            speedDriver.preview();
            speedDriver.setNormalSpeed();
            setPlayButtonVisibility(false);
            amendPreviewBtnHintVideoName();
            prevBtn.requestFocus();
        }
    }

    public void onNextEvent() {
        if (isVisibleNavigateButtons) {
            setVisibility(VISIBLE);
            mediaPlayerInterface.onNextBtn();
            speedDriver.next();
            speedDriver.setNormalSpeed();
            setPlayButtonVisibility(false);
            amendNextBtnHintVideoName();
            nextBtn.requestFocus();
        }
    }

    /**
     * show thumb view on begin of progress bar or on current video position (beginPosition)
     * after return updates position
     *
     * @param beginPosition
     */
    private void showThumbView(long beginPosition) {
        // Places the thumb at the same fraction of the bar width as beginPosition is of
        // videoLenght. For example, 150000 of 600000 ms on a 1200 px bar gives 300 px; with a zero
        // length or position it goes to 0.
        if (customThumb != null) {
            float newBeginPositionInPix;
            float percentRewindFromZeroPoint;

            if (videoLenght == 0 || beginPosition == 0) {
                percentRewindFromZeroPoint = 0f;
            } else {
                percentRewindFromZeroPoint = (float) beginPosition / (float) videoLenght;
            }

            newBeginPositionInPix = progressBar.getWidth() * percentRewindFromZeroPoint;

            customThumb.setTranslationX(newBeginPositionInPix);

            Log.d("MediaPlayerControl", "showThumbView newBeginPositionInPix=" + newBeginPositionInPix +
                    " \n percentRewindFromZeroPoint= " + percentRewindFromZeroPoint +
                    " \nprogressBar.getWidth() =" + progressBar.getWidth() +
                    " \nbeginPosition =" + beginPosition +
                    " \nvideoLenght =" + videoLenght);
            customThumb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param delta in millis
     */
    private void moveThumbView(long delta) {
        if (customThumb != null) {
            float percentRewindFromCurrentPoint;

            // Converts the millisecond delta to pixels at the same ratio. For example, delta 10000
            // with length 600000 on a 1200 px bar moves the thumb 20 px.
            if (videoLenght == 0 || delta == 0) {
                percentRewindFromCurrentPoint = 0f;
            } else {
                percentRewindFromCurrentPoint = (float) delta / (float) videoLenght;
            }

            float deltaInPix = progressBar.getWidth() * percentRewindFromCurrentPoint;

            float newPosition = customThumb.getTranslationX() + deltaInPix;

            // The clamp keeps the thumb between 0 and the bar width, so the seek time derived from
            // it stays between 0 and the duration.
            if (newPosition > progressBar.getWidth()) {
                newPosition = progressBar.getWidth();

            } else if (newPosition < 0) {
                newPosition = 0;
            }

            customThumb.setTranslationX(newPosition);
            // The hint follows each move with the time now under the thumb.
            refreshThumbViewHint();
            Log.d("MediaPlayerControl", "showThumbView moveThumbView=" + newPosition + "  deltaInPix= " + deltaInPix);
        }
    }

    private boolean isThumbVisible() {
        return customThumb != null && customThumb.getVisibility() == View.VISIBLE;
    }

    private void hideThumbView() {
        if (customThumb != null) {
            Log.d("MediaPlayerControl", "hideThumbView()");
            customThumb.setVisibility(View.INVISIBLE);
            customThumb.setTranslationX(0);
        }
        hideThumbViewHint();
    }

    private void refreshThumbViewHint() {
        // The hint shows the time under the thumb and is centred over it: x = thumbX - (hintWidth
        // - thumbWidth) / 2, e.g. 300 - (80 - 20) / 2 = 270.
        customThumbHint.setText(DateFormatUtils.formProgrammeTimeString(calculateNewVideoPositionFromThumbViewPosition()));
        // Measured after the text changes, so the centring below uses the width of the new text.
        customThumbHint.measure(customThumbHint.getMeasuredWidth(), customThumbHint.getMeasuredHeight());
        float hintNewPosition = customThumb.getTranslationX() - (customThumbHint.getMeasuredWidth() - customThumb.getWidth()) / 2;
        customThumbHint.setTranslationX(hintNewPosition);
        customThumbHint.setVisibility(VISIBLE);
    }

    private void hideThumbViewHint() {
        customThumbHint.setText("");
        customThumbHint.setVisibility(INVISIBLE);
        customThumbHint.setTranslationX(0);
    }

    private int calculateNewVideoPositionFromThumbViewPosition() {
        int position = 0;
        // Yields 0 whenever the thumb is hidden.
        if (isThumbVisible()) {
            position = calculateNewVideoPositionFromThumbViewPosition(customThumb.getTranslationX());
        }
        return position;
    }

    private int calculateNewVideoPositionFromThumbViewPosition(float buttonPosition) {
        // Inverse of showThumbView. For example, 300 px on a 1200 px bar with length 600000 gives
        // 150000 ms; a zero length gives 0.
        return videoLenght != 0 ? (int) ((buttonPosition / progressBar.getWidth()) * videoLenght) : 0;
    }

    //======================================================================
    // SUPPORT
    //======================================================================
    private void amendPreviewBtnHintVideoName() {
        // Falls back to the generic hint text when the name is null, empty or the literal N/A.
        if (previousVideoName != null && !previousVideoName.isEmpty() && !previousVideoName.equals("N/A")) {
            ((TextView) prevBtnHint).setText(getContext().getString(R.string.stb_media_player_prev_button_hint_text, previousVideoName));
        } else {
            ((TextView) prevBtnHint).setText(getContext().getString(R.string.stb_media_player_prev_button__empty_name_hint_text));
        }
    }

    private void amendNextBtnHintVideoName() {
        if (nextVideoName != null && !nextVideoName.isEmpty() && !nextVideoName.equals("N/A")) {
            ((TextView) nextBtnHint).setText(getContext().getString(R.string.stb_media_player_next_button_hint_text, nextVideoName));
        } else {
            ((TextView) nextBtnHint).setText(getContext().getString(R.string.stb_media_player_next_button_empty_name_hint_text));
        }
    }

    /**
     * Writes the current multiplier into the speed label. It goes into the fast-forward hint only
     * for speeds above 1 and into the rewind hint only below 1; otherwise each hint returns to its
     * plain text.
     */
    private void prepareSpeedViews() {
        int currentSpeedCoefficient = speedDriver.getSpeedX();
        String currentSpeed = String.valueOf(currentSpeedCoefficient);
        if (speedTv != null) {
            speedTv.setText(getContext().getString(R.string.stb_media_player_speed_text, currentSpeed));
        }

        if (fastForwardBtnHint != null) {
            ((TextView) fastForwardBtnHint).setText(
                    currentSpeedCoefficient > 1 ? getContext().getString(R.string.stb_media_player_fast_forward_speed_text, currentSpeed)
                            : getContext().getString(R.string.stb_media_player_fast_forward_button_hint_text)
            );
        }

        if (rwBackBtnHint != null) {
            ((TextView) rwBackBtnHint).setText(
                    currentSpeedCoefficient < 1 ? getContext().getString(R.string.stb_media_player_rewind_back_speed_text, currentSpeed)
                            : getContext().getString(R.string.stb_media_player_rewind_back_hint_text)
            );
        }
    }

    public void setVisibilitySpeedViewIfSpeedMode(boolean isMakeVisible) {
        if (speedTv != null) {
            // INVISIBLE rather than GONE keeps the label's space. The label shows only when asked
            // and when the driver is in speed mode.
            speedTv.setVisibility(isMakeVisible && isSpeedMode() ? VISIBLE : INVISIBLE);
        }
    }

    private void setPlayButtonVisibility(boolean isVisible) {
        // Exactly one of the play and pause containers is visible at a time; onPlayPauseEvent
        // relies on this.
        playBtnContainer.setVisibility(isVisible ? VISIBLE : INVISIBLE);
        pauseBtnContainer.setVisibility(!isVisible ? VISIBLE : INVISIBLE);
    }

    //////////////////////////////////////////////////
    //                  MODEL
    //////////////////////////////////////////////////

    /**
     * Interfaces, that need to control the video playback.
     */
    interface PlayerManagable {
        /**
         * Moves the multiplier one notch; true goes forward.
         */
        void speedSwitch(boolean up);

        void setNormalSpeed();

        /**
         * Called on every RefreshTime tick; the default driver delegates it to the current mode.
         */
        void refreshTime();

        void play();

        void pause();

        void next();

        void preview();

        /**
         * @return true if speed mode enable
         */
        boolean isSpeedMode();

        /**
         * Current multiplier from the speed table, e.g. -8 or 1.
         */
        int getSpeedX();

        /**
         * Returns true when the key was consumed.
         */
        boolean onProgressKey(int keyCode, KeyEvent event);

        boolean onProgressTouch(View v, MotionEvent event);

        void setSpeedModeListener(SpeedModeChangingListener speedModeChangingListener);

        interface SpeedModeChangingListener {
            void onSpeedModeChange();
        }
    }

    /**
     * Interface, which is broadcast calls from MediaPlayerControl.
     */
    public interface MediaPlayerInterface {
        /**
         * Each method is called from the matching event method, after that method has shown the
         * control.
         */
        void onPrevBtn();

        void onRwBackBtn();

        void onPlayBtn();

        void onPauseBtn();

        void onFastForwardBtn();

        void onNextBtn();
    }

    /**
     * Default implements interface for speed moving in video. See <code>PlayerManagable.</code>
     */
    private class StbMaterialPlayerDriver implements PlayerManagable {
        /**
         * Multiplier table. speedXIndex points into it and is reset to DEFAULT_SPEED_INDEX
         * whenever normal mode is set.
         */
        private final byte[] speedX;
        private int speedXIndex;

        /**
         * Set by setMode; the post queued in initComponent performs the first call.
         */
        private PlayerMode currentMode;

        private NormalMode normalMode;
        private SpeedMode speedMode;

        PlayerManagable.SpeedModeChangingListener speedModeChangingListener;

        /**
         * Both mode objects are created once and reused; only currentMode changes.
         */
        StbMaterialPlayerDriver() {
            speedX = DEFAULT_SPEED_X;
            speedXIndex = DEFAULT_SPEED_INDEX;

            normalMode = new NormalMode();
            speedMode = new SpeedMode();
        }

        @Override
        public void setSpeedModeListener(SpeedModeChangingListener speedModeChangingListener) {
            this.speedModeChangingListener = speedModeChangingListener;
        }

        @Override
        public void speedSwitch(boolean up) {
            // Going forward from 1x or above advances, and running past 32x wraps to 1x; forward
            // from any rewind speed jumps straight to 1x. Going backward mirrors this: 1x gives
            // -2x, -8x, -16x, -32x and then 1x again, and backward from a forward speed goes to
            // 1x.
            if (up) {
                if (speedXIndex >= DEFAULT_SPEED_INDEX) {
                    speedXIndex++;
                    if (speedXIndex >= speedX.length) {
                        speedXIndex = DEFAULT_SPEED_INDEX;
                    }
                } else {
                    speedXIndex = DEFAULT_SPEED_INDEX;
                }
            } else {
                if (speedXIndex <= DEFAULT_SPEED_INDEX) {
                    speedXIndex--;
                    if (speedXIndex < 0) {
                        speedXIndex = DEFAULT_SPEED_INDEX;
                    }
                } else {
                    speedXIndex = DEFAULT_SPEED_INDEX;
                }
            }

            Log.d("REFRESH", "speedIndex " + speedXIndex);

            // Landing on the 1 entry means normal mode; every other entry sets speed mode, even if
            // it is already active, so the listener refreshes the texts.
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

        @Override
        public boolean isSpeedMode() {
            return currentMode instanceof SpeedMode;
        }

        private void setMode(PlayerMode playerMode) {
            currentMode = playerMode;
            // Speed mode starts a paused video so that the refresh loop, which reschedules only
            // while playing, can run. Normal mode resets the index to 1x.
            if (currentMode instanceof SpeedMode) {
                if (!tordanorVideoView.isPlaying()) {
                    tordanorVideoView.start();
                }
            } else {
                speedXIndex = DEFAULT_SPEED_INDEX;
            }

            // For example, index 2 gives -8 * 10000 = -80000 ms per tick.
            speed = speedX[speedXIndex] * VIDEO_WIND_SPEED;

            if (speedModeChangingListener != null) {
                speedModeChangingListener.onSpeedModeChange();
            }
        }

        @Override
        public void refreshTime() {
            currentMode.onRefreshTime();
        }

        @Override
        public void play() {
            // The video starts before the reset to 1x, which only changes state and texts.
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

        @Override
        public int getSpeedX() {
            return speedX[speedXIndex];
        }

        @Override
        public boolean onProgressKey(int keyCode, KeyEvent event) {
            boolean isConsumed = false;
            Log.d("REFRESH", " isControlVisible() " + isControlVisible());
            // On key-down, left/right begin thumb stepping and move the thumb by dvrStep. On
            // key-up, Enter or D-pad centre seeks to the thumb's time if the thumb is visible.
            // Every consumed key also returns playback to 1x.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        isConsumed = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        isConsumed = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        if (isThumbVisible()) {
                            tordanorVideoView.seekTo(calculateNewVideoPositionFromThumbViewPosition());

                            // When the video is not playing or the control is hidden, the texts
                            // and bar are refreshed at once with the new position.
                            if (!tordanorVideoView.isPlaying() || !isControlVisible()) {
                                refreshTimeRunnable.run();
                            }
                        }
                        isConsumed = true;
                        break;
                }

                // Runs for every key-up, consumed or not. It resets the step to 10 s and schedules
                // the thumb hint to clear after 3 s.
                onDVRFinish();
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        onDVRStart();
                        moveThumbToBegin();
                        isConsumed = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        onDVRStart();
                        moveThumbToEnd();
                        isConsumed = true;
                        break;
                }
            }

            if (isConsumed) {
                setNormalSpeed();
            }

            return isConsumed;
        }

        @Override
        public boolean onProgressTouch(View v, MotionEvent event) {
            int progressWidth = progressBar.getWidth();
            int progressHeight = v.getHeight();
            float eventX = event.getX();
            float eventY = event.getY();
            // Touches outside the bar's width, or more than 20 px above or below it, only cancel
            // and rerun the refresh, which puts the bar back to the playback position.
            if (eventX > progressWidth
                    || eventX < 0
                    || eventY > progressHeight + mediaPlayerProgressTouchHeight
                    || eventY < 0 - mediaPlayerProgressTouchHeight) {
                removeCallbacks(refreshTimeRunnable);
                refreshTimeRunnable.run();
                return true;
            }

            // Cancelling the tick keeps it from overwriting the dragged progress.
            removeCallbacks(refreshTimeRunnable);
            // The position is the touch fraction times the duration, e.g. x 250 on a 1000 px bar
            // with duration 600000 gives 150000. While the finger moves only the bar is updated;
            // the seek happens on ACTION_UP.
            double newProgress = (event.getX() / progressWidth);
            int newPosition = (int) (tordanorVideoView.getDuration() * newProgress);
            if (event.getAction() != MotionEvent.ACTION_UP) {
                progressBar.setProgress(newPosition);
            } else {
                tordanorVideoView.seekTo(newPosition);
                refreshTimeRunnable.run();
                // The outer speedDriver field is this same driver, so this resets it to 1x.
                speedDriver.setNormalSpeed();
            }
            Log.d("MediaPlayerControl", "progress " + (int) (newProgress * 100));
            return true;
        }
    }

    /**
     * Refreshes the shown time and progress during normal playback.
     */
    class NormalMode implements PlayerMode {
        @Override
        public void onRefreshTime() {
            // Mirrors the video's position into the time texts and bar; with no known duration the
            // bar shows 0. The thumb follows playback only while it is visible and the user is not
            // stepping it.
            long videoCurrentPosition = tordanorVideoView.getCurrentPosition();

            setVideoLength(videoCurrentPosition, tordanorVideoView.getDuration());

            if (tordanorVideoView.getDuration() > 0) {
                Log.d("REFRESH", " current position " + (int) videoCurrentPosition + " , " + (int) tordanorVideoView.getDuration());
                progressBar.setProgress((int) videoCurrentPosition);

                if (isThumbVisible() && !isPausedThumbRefreshishing) {
                    showThumbView(videoCurrentPosition);
                }
            } else {
                progressBar.setProgress(0);
            }
        }
    }

    /**
     * Worker class by speeding up and slowing down video.
     */
    private class SpeedMode extends NormalMode {
        @Override
        public void onRefreshTime() {
            // Each tick seeks by speed from the current position, clamped to 0 and the duration;
            // for example, 50000 with speed -80000 seeks to 0. The normal refresh then shows the
            // result.
            long newPosition = tordanorVideoView.getCurrentPosition() + speed;
            long duration = tordanorVideoView.getDuration();
            tordanorVideoView.seekTo((int) Math.min(newPosition < 0 ? 0 : newPosition, duration));

            super.onRefreshTime();

            // Reaching or passing the start while rewinding returns playback to 1x.
            if (newPosition <= 0) {
                setNormalSpeed();
            }
        }
    }

    interface PlayerMode {
        void onRefreshTime();
    }

    private class RefreshTime implements Runnable {
        @Override
        public void run() {
            // One tick refreshes through the current mode, then reschedules itself in 1 s only
            // while the video plays, so pausing ends the chain.
            speedDriver.refreshTime();
            if (tordanorVideoView.isPlaying()) {
                postDelayed(this, REFRESH_INTERVAL_MS);
            }
        }
    }

    private void onDVRFinish() {
        // Resets the step to the minimum, leaves the stepping state and schedules
        // postDVRFinishRunnable after 3000 ms.
        dvrStep = MIN_WIND_STEP_MS;
        isDVRState = false;
        postDelayed(postDVRFinishRunnable, DELLAY_BEFORE_AVTOREFRESH_TUMB_VIEW_AFTER_WIND);
    }

    private void onDVRStart() {
        // Cancels any pending finish, so a fast run of presses keeps the thumb paused and its hint
        // showing.
        removeCallbacks(postDVRFinishRunnable);
        isDVRState = true;
        isPausedThumbRefreshishing = true;
    }

    private void moveThumbToBegin() {
        // Moves back by the current step, then grows it, giving 10000, 15000, 20000 ms and so on
        // for successive presses, up to 60000.
        moveThumbView(-(int) dvrStep);
        increaseRewindStep();
    }

    private void moveThumbToEnd() {
        moveThumbView((int) dvrStep);
        if (dvrStep < MAX_WIND_STEP_MS) {
            increaseRewindStep();
        }
    }

    private void increaseRewindStep() {
        // Adds 5000 ms while below the maximum, then clamps to 60000, so the step never exceeds
        // MAX_WIND_STEP_MS.
        if (dvrStep < MAX_WIND_STEP_MS) {
            dvrStep += WIND_STEP_INCREASE_STEP;
        }

        if (dvrStep > MAX_WIND_STEP_MS) {
            dvrStep = MAX_WIND_STEP_MS;
        }
    }
}
