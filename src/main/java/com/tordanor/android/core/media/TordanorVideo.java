/*
 * Hosts a video player view inside a frame layout and runs playback of one media object at a time,
 * turning presenter-supplied links into playback and player events into listener and statistics
 * callbacks. A switch sets the media on the player, then either hands it to the pin-code presenter
 * or asks the video presenter for a link by media type. A received link is played through
 * restartPlayerWithChangedUrl, and onPlayerPrepared then seeks to the start position recorded when
 * the link was requested. The flags isPaused, isStopped and isPrepared, the cached
 * latestPlayedVideoPosition and the (media id, start position) pairs are shared by the play, stop
 * and position methods. For live channels, a single-thread scheduler polls the programme position
 * once a second and reports it to the RealOffsetObserver. When the screen is off or locked, a link
 * is parked until start() is called.
 */
package com.tordanor.android.core.media;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.R;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.PlaybackUrl;
import com.tordanor.android.core.data.ProgrammeTime;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.data.Watchable;
import com.tordanor.android.core.media.defplayer.DefPlayerView;
import com.tordanor.android.core.media.exoplayer2.Exo2PlayerView;
import com.tordanor.android.core.media.reqmvp.TordanorVideoPresenter;
import com.tordanor.android.core.media.reqmvp.TordanorVideoPresenterImpl;
import com.tordanor.android.core.media.reqmvp.TordanorVideoView;
import com.tordanor.android.core.mvp.announcement.AnnouncePresenter;
import com.tordanor.android.core.ui.common.pincode.PinCodeClient;
import com.tordanor.android.core.ui.common.pincode.PinCodeLogicPresenter;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.core.utils.UtilsCore;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Acts as three things at once: the pin-code client that gets lock decisions, the event listener
 * of the chosen player view, and the view that the video presenter calls back with links, errors
 * and rewind state.
 */
public class TordanorVideo extends FrameLayout implements PinCodeClient, TordanorVideoListener
        , TordanorVideoView {
    public static final String TAG = "TordanorVideo";
    /**
     * One cookie manager shared by every instance and installed as the process-wide default in
     * initComponent. ACCEPT_ORIGINAL_SERVER keeps only cookies set by the host that served the
     * response.
     */
    private static final CookieManager defaultCookieManager;

    static {
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Runs the once-a-second programme check off the main thread. onDetachedFromWindow shuts it
     * down and onAttachedToWindow replaces it, because a shut-down executor rejects new tasks.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    @Nullable
    private PinCodeLogicPresenter pinCodeLogicPresenter;
    private ProgressBar progressBar;
    private PlayerView player;
    /**
     * Start offset in milliseconds for the next link request. requestMediaLink copies it into
     * loadedMediaObject and resets it to 0, so it applies to one request only.
     */
    private long beginPosition;
    @Nullable
    private WatcherChanger watcherChanger;
    private ArrayList<VideoListener> videoListeners = new ArrayList<>();
    private TextView shutterView;
    private float shutterTextSize;
    private View lockScreenShutter;
    /**
     * Link that arrived while the lock shutter was showing. start() plays it and clears it; a null
     * link or a later successful play also clears it.
     */
    private PlaybackUrl pendingPlaybackUrl;
    @Nullable
    AnnouncePresenter announcePresenter;

    /**
     * Media id and start position of the media whose link was last requested. onPlayerPrepared
     * seeks to the position and then clears the pair.
     */
    @Nullable
    private Pair<Long, Long> loadedMediaObject;

    /**
     * The loadedMediaObject pair that was current before the latest request. While both pairs are
     * set, stopPlayer takes its position from this one.
     */
    @Nullable
    private Pair<Long, Long> previousMediaObject;
    /**
     * Position returned by getCurrentPosition whenever the player can't be asked directly; it is
     * written by stopPlayer, seekTo and every live read.
     */
    private long latestPlayedVideoPosition;
    private boolean isPaused;
    private boolean isStopped;
    /**
     * True from the first onPlayerPrepared until the next stop or start. It gates reading the
     * position from the player and makes the initial seek happen once.
     */
    private boolean isPrepared;
    @Nullable
    private StatisticGatherable statGather;
    @Nullable
    private View dlrBlock;
    @Nullable
    private RealOffsetObserver realOffsetObserver;
    @Nullable
    private ScheduledFuture currentCheckPLayChannelProgrammeScheduledFuture;
    /**
     * Runs on the scheduler thread, not the main thread, so everything it reaches is called off
     * the UI thread.
     */
    private Runnable checkChannelProgrammePlayingRunnable = new Runnable() {
        @Override
        public void run() {
            checkProgrammePlayingPositionState();
        }
    };
    /**
     * When true, catch-up media also get the once-a-second programme check once their link
     * arrives.
     */
    private boolean catchupModePending;
    private AppTordanor app;

    private TordanorVideoPresenter tordanorVideoPresenter;

    public TordanorVideo(Context context) {
        super(context);
        initComponent(context, null, 0, 0);
    }

    public TordanorVideo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0, 0);
    }

    public TordanorVideo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public TordanorVideo(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The order matters: the player view must exist before the style attributes are read, and the
     * shutter text size is read before formShutter applies it. The presenter is built while app is
     * still unset, so it gets the application again through bind in setAppTordanor and
     * onAttachedToWindow.
     */
    private void initComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.video_layout_tordanor, this);
        FrameLayout placeHolder = (FrameLayout) findViewById(R.id.tordanor_video_place_holder);

        // When the player option is false, an ExoPlayer view fills the placeholder. Otherwise a
        // default player view is used; it copies the placeholder's layout params, is centred, and
        // cannot take focus, so key focus stays with other views.
        if (!UtilsCore.getPlayerOpt(context)) {
            Log.d("Player", "ExoPlayer used");
            Exo2PlayerView exoplayer2View = new Exo2PlayerView(context);
            exoplayer2View.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            placeHolder.addView(exoplayer2View);
            exoplayer2View.setTordanorVideoListener(this);
            player = exoplayer2View;
        } else {
            Log.d("Player", "Default used");
            DefPlayerView defPlayerView = new DefPlayerView(context);
            FrameLayout.LayoutParams videoViewLp = new FrameLayout.LayoutParams(placeHolder.getLayoutParams());
            videoViewLp.gravity = Gravity.CENTER;
            defPlayerView.setLayoutParams(videoViewLp);
            placeHolder.addView(defPlayerView);
            defPlayerView.setTordanorVideoListener(this);
            defPlayerView.setFocusable(false);
            defPlayerView.setFocusableInTouchMode(false);
            player = defPlayerView;
        }

        obtainStyleAttributes(attrs, defStyleAttr, defStyleRes);

        shutterView = (TextView) findViewById(R.id.video_shutter);
        progressBar = (ProgressBar) findViewById(R.id.video_progressbar);
        lockScreenShutter = findViewById(R.id.video_lock_shutter);

        // Installs the shared cookie manager only when another handler is the default, so building
        // many views sets it once.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != defaultCookieManager)
            CookieHandler.setDefault(defaultCookieManager);

        formShutter();
        tordanorVideoPresenter = new TordanorVideoPresenterImpl(getAppTordanor(), this);
    }

    public void setAnnouncePresenter(@Nullable AnnouncePresenter announcePresenter) {
        this.announcePresenter = announcePresenter;
        tordanorVideoPresenter.setAnnouncePresenter(announcePresenter);
    }

    /**
     * Rebinds an already-built presenter so it receives the application, which was not yet set
     * when the presenter was constructed.
     */
    public void setAppTordanor(AppTordanor app) {
        this.app = app;
        if (tordanorVideoPresenter != null) {
            tordanorVideoPresenter.bind(this, announcePresenter, this.app);
        }
    }

    @NonNull
    private AppTordanor getAppTordanor() {
        return app;
    }

    /**
     * With no attributes shutterTextSize stays 0, and formShutter then falls back to the default
     * dimension. The typed array is recycled in every case, including when reading it throws.
     */
    private void obtainStyleAttributes(@Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TordanorVideo, defStyleAttr, defStyleRes);
            try {
                shutterTextSize = typedArray.getDimension(R.styleable.TordanorVideo_text_shutter_size, getContext().getResources().getDimension(R.dimen.video_layout_default_text_size));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                typedArray.recycle();
            }
        }
    }


    /**
     * The size is in pixels and only changes the text view; the shutterTextSize field keeps its
     * old value.
     */
    public void setShutterTextSize(float size) {
        shutterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Any size of zero or less, including the unset default, is replaced by the default dimension.
     */
    private void formShutter() {
        if (shutterTextSize <= 0) {
            shutterTextSize = getContext().getResources().getDimension(R.dimen.video_layout_default_text_size);
        }

        shutterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, shutterTextSize);
    }

    // Listener add/remove
    public void addTordanorVideoViewListener(VideoListener videoListener) {
        // The list allows duplicates, so a listener added twice is notified twice per event, and
        // one remove call drops only one copy.
        videoListeners.add(videoListener);
    }

    public void removeTordanorVideoViewListener(VideoListener videoListener) {
        videoListeners.remove(videoListener);
    }

    /**
     * Compares with equals, stopping at the first match.
     */
    public boolean isListenerAdded(VideoListener videoListenerForCheck) {
        boolean isContain = false;
        for (VideoListener videoListener : videoListeners) {
            if (videoListener.equals(videoListenerForCheck)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }


    // Play Start
    public void playByUrl(String url) {
        boolean showLockShutterIfNeeded = showLockShutterIfNeeded();
        if (!showLockShutterIfNeeded) {
            url = UtilsCore.parseLink(url, getContext(), app);
            if (url == null)
                hide();
            else
                restartPlayerWithChangedUrl(url);
        }
    }

    /**
     * A null link stops playback and shows the shutter. With a pin presenter, playback starts only
     * if the media is unlocked right now; otherwise the media is only set on the player.
     * mediaObject must be non-null when a statistics gatherer is connected, because it is
     * dereferenced for the report.
     */
    public void playByUrl(PlaybackUrl playbackUrl, MediaObject mediaObject) {
        if (playbackUrl == null || playbackUrl.getPlaybackUrl() == null) {
            hide();
            return;
        }

        String url = playbackUrl.getPlaybackUrl();
        url = UtilsCore.parseLink(url, getContext(), app);

        if (statGather != null)
            statGather.onGetUrl(mediaObject.getMediaId(), mediaObject.getMediaStatisticType());

        if (pinCodeLogicPresenter != null) {
            pinCodeLogicPresenter.chooseNewMediaObject(mediaObject);
            if (pinCodeLogicPresenter.isMediaObjectUnlockedNow(mediaObject)) {
                restartPlayerWithChangedUrl(url);
            } else {
                player.setMedia(mediaObject);
            }
        } else {
            player.setMedia(mediaObject);
            restartPlayerWithChangedUrl(url);
        }
    }

    public MediaObject getMediaObject() {
        return player.getMedia();
    }

    /**
     * Reports the new link to statistics before parsing it, then plays it through the string
     * overload.
     */
    private void play(@NonNull PlaybackUrl playbackUrl) {
        Log.d(TAG, "play " + playbackUrl.getPlaybackUrl());

        setNewStatisticsData(playbackUrl);
        String url = UtilsCore.parseLink(playbackUrl.getPlaybackUrl(), getContext(), app);
        play(url);
    }

    /**
     * Reads the media from the player, which must therefore be non-null here, and reports its id
     * and statistics type.
     */
    private void setNewStatisticsData(@Nullable PlaybackUrl playbackUrl) {
        MediaObject mediaObject = player.getMedia();
        MediaStatisticsType mediaStatisticsType = mediaObject.getMediaStatisticType();
        if (statGather != null) {
            statGather.onGetUrl(mediaObject.getMediaId(), mediaStatisticsType);
        }
    }

    /**
     * Its callbacks set statGather from a StatGatherBinder on connect and clear it on disconnect.
     */
    public ServiceConnection getStatisticServiceConnection() {
        return serviceConnection;
    }

    private void setStatGather(@Nullable StatisticGatherable statGather) {
        this.statGather = statGather;
    }

    /**
     * After the restart, a Watchable media also starts the watcher changer. It is created on first
     * use, reused for later media, and stopped in onDetachedFromWindow.
     */
    private void play(String url) {
        restartPlayerWithChangedUrl(url);
        Log.d(TAG, "play() getCurrentPosition()" + getCurrentPosition());
        MediaObject mediaObject = player.getMedia();
        if (mediaObject instanceof Watchable) {

            if (watcherChanger == null) watcherChanger = new WatcherChanger();

            watcherChanger.startMedia(app, (Watchable) mediaObject);
        }
    }

    /**
     * stopPlayer saves the position, notifies listeners and sets isStopped. isStopped is then
     * cleared so that the coming onPlayerPrepared is handled rather than ignored. The screen stays
     * on until the next stop.
     */
    private void restartPlayerWithChangedUrl(String url) {
        Log.d(TAG, "restartPlayerWithChangedUrl begin");
        stopPlayer();
        isStopped = false;

        player.play(url);
        if (statGather != null) {
            statGather.onMediaPlayUrl();
        }
        Log.d(TAG, "restartPlayerWithChangedUrl end currentPosition " + getCurrentPosition());
        setKeepScreenOn(true);
    }

    public void setBeginPosition(long beginPosition) {
        this.beginPosition = beginPosition;
        Log.d(TAG, "setBeginPosition() beginPosition = " + beginPosition);
    }

    private void hide() {
        stopPlayer();
        onShowShutter(true);
    }

    /**
     * Only a StatGatherBinder sets the gatherer; any other binder is ignored and leaves the
     * current gatherer unchanged.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder instanceof StatGatherService.StatGatherBinder) {
                StatisticGatherable statisticGather = ((StatGatherService.StatGatherBinder) iBinder).getStatisticGather();
                setStatGather(statisticGather);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            setStatGather(null);
        }
    };

    // Play End
    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "(layFragment )onDetachedFromWindow()");
        super.onDetachedFromWindow();
        // Clears both pairs first, so stopPlayer takes the position from the player or keeps the
        // cached one, instead of using a pending start offset.
        previousMediaObject = null;
        loadedMediaObject = null;
        stopPlayer();
        if (watcherChanger != null) watcherChanger.stopMedia(app);
        stopPlayProgrammChannelChecking();
        // Cancelling the check first and then shutting down leaves the executor empty;
        // onAttachedToWindow creates a new one.
        scheduledExecutorService.shutdown();
        if (tordanorVideoPresenter != null) {
            tordanorVideoPresenter.onDetachedFromWindow();
            tordanorVideoPresenter.unbind();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");
        if (scheduledExecutorService.isShutdown())
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        tordanorVideoPresenter.bind(this, announcePresenter, getAppTordanor());
    }

    public void stopPlayer() {

        // The position comes from the player only if it was prepared and was playing or paused.
        // Otherwise a pending request supplies it. For example, with previous (5, 12000) and
        // loaded (7, 30000), it saves 12000. With only loaded (7, 30000), it saves 30000. With
        // neither pair, it keeps the cached value.
        if ((isPlaying() || isPaused) && isPrepared) {
            latestPlayedVideoPosition = player.getPlayBackPosition();
        } else {
            if ((previousMediaObject != null && loadedMediaObject != null)) {
                latestPlayedVideoPosition = previousMediaObject.second.intValue();
            } else if (loadedMediaObject != null) {
                latestPlayedVideoPosition = loadedMediaObject.second;
            }
        }
        Log.d(TAG, "stopPlayer() layFragment latestPlayedVideoPosition = " + latestPlayedVideoPosition + (loadedMediaObject != null));
        // Clearing isPrepared and setting isStopped makes a late onPlayerPrepared from the stopped
        // stream do nothing.
        isPrepared = false;
        isStopped = true;
        isPaused = false;

        player.stop();
        for (VideoListener videoListener : videoListeners) {
            videoListener.onStopVideo();
        }
        if (statGather != null) statGather.onMediaStop();
        setKeepScreenOn(false);
        // The lock shutter is hidden on every stop; playByUrl and onURLCallBackSuccess show it
        // again when the screen is off.
        lockScreenShutter.setVisibility(View.GONE);
    }

    public long getDuration() {
        return player.getMediaDuration();
    }

    /**
     * Refreshes the cache from the player only while prepared and playing or paused. Before
     * preparation it returns the last value saved by stopPlayer or seekTo.
     */
    public long getCurrentPosition() {
        Log.d(TAG, "getCurrentPosition() layFragment   latestPlayedVideoPosition = " + latestPlayedVideoPosition + isPrepared + isPlaying() + isPaused);
        if (isPrepared && (isPlaying() || isPaused)) {
            latestPlayedVideoPosition = player.getPlayBackPosition();
        }
        return latestPlayedVideoPosition;
    }

    /**
     * Does nothing when the player has no media. Otherwise it moves the current pair to
     * previousMediaObject, records the new media id with beginPosition, and asks the presenter for
     * the link that matches the media type.
     */
    private void requestMediaLink() {
        MediaObject mediaObject = player.getMedia();
        Log.d(TAG, "requestMediaLink mediaObject " + (mediaObject != null ? mediaObject.getName() : "null"));
        if (mediaObject != null) {
            previousMediaObject = loadedMediaObject;
            loadedMediaObject = new Pair<>(mediaObject.getMediaId(), beginPosition);
            beginPosition = 0;

            switch (mediaObject.getMediaType()) {
                case Chanel: {
                    tordanorVideoPresenter.loadChannelUrl(mediaObject);
                    break;
                }
                case Catchup: {
                    tordanorVideoPresenter.loadCatchUpUrl(getContext(), mediaObject);
                    break;
                }
                case VOD: {
                    tordanorVideoPresenter.loadVodUrl(mediaObject);
                    break;
                }
                case Trailer: {
                    tordanorVideoPresenter.loadTrailerUrl(mediaObject);
                    break;
                }
                case Record: {
                    tordanorVideoPresenter.loadRecordUrl(mediaObject);
                    break;
                }
                default:
                    // Any media type outside the five handled ones throws, so a new type needs its
                    // own case here.
                    throw new TypeNotPresentException(mediaObject.getMediaType().name(), new Throwable("This type unknown"));
            }
        }
    }

    /**
     * Resumes the player's current source without changing the flags, statistics or the url.
     */
    public void play() {
        Log.d("Restart", " run play ");
        player.play();
    }

    /**
     * With a pin presenter the link is not requested here; it is requested only when
     * setLocked(false) is called. Without one, the link is requested at once.
     */
    private void checkAndPlayMedia() {
        if (pinCodeLogicPresenter != null) {
            pinCodeLogicPresenter.chooseNewMediaObject(player.getMedia());
        } else {
            requestMediaLink();
        }
    }

    /**
     * Listeners hear onSwitch before the link request starts. The progress bar is shown only for
     * media that the player does not report as a channel.
     */
    public void switchOnMediaObject(MediaObject mediaObject) {
        player.setMedia(mediaObject);
        for (VideoListener videoListener : videoListeners) {
            videoListener.onSwitch();
        }
        Log.d(TAG, "switchOnMediaObject mediaObject " + (mediaObject != null ? mediaObject.getName() : "null"));
        onShowProgress(!player.isChannel());
        checkAndPlayMedia();
    }

    /**
     * Gives the programme time to the presenter before the switch starts the link request.
     */
    public void switchOnMediaObject(MediaObject mediaObject, @Nullable ProgrammeTime currentProgrammeTime) {
        Log.d(TAG, "switchOnMediaObject 2 mediaObject " + (mediaObject != null ? mediaObject.getName() : "null"));
        setCurrentProgrammeTime(currentProgrammeTime);
        switchOnMediaObject(mediaObject);
    }

    public void setCurrentProgrammeTime(@Nullable ProgrammeTime currentProgrammeTime) {
        tordanorVideoPresenter.setCurrentProgrammeTime(currentProgrammeTime);
    }

    /**
     * Unlocking requests the link for the player's current media. Locking tells the presenter,
     * stops playback and shows the shutter.
     */
    @Override
    public void setLocked(boolean lock) {
        if (!lock) {
            requestMediaLink();
        } else {
            tordanorVideoPresenter.onLockedChannel();
            hide();
        }
    }

    @Override
    public void setPinLogicPresenter(PinCodeLogicPresenter pinCodeLogicPresenter) {
        this.pinCodeLogicPresenter = pinCodeLogicPresenter;
        this.pinCodeLogicPresenter.addPinCodeClient(this);
    }

    @Override
    public void onPinPassed() {

    }

    /**
     * The shutter shows when there is no context, the screen is not interactive, or the keyguard
     * is locked. Callers treat a true result as the signal to hold back playback.
     */
    private boolean showLockShutterIfNeeded() {
        boolean showLockShutter = false;
        Context context = getContext();
        if (context == null || !(UtilsCore.isScreenInteractive(context) && !UtilsCore.isScreenLocked(context))) {
            showLockShutter = true;
        }

        if (showLockShutter)
            lockScreenShutter.setVisibility(View.VISIBLE);
        else
            lockScreenShutter.setVisibility(View.GONE);

        return showLockShutter;
    }


    // Player func

    public boolean isChannelShows(Channel channel) {
        return statGather != null && statGather.getCurrentMediaId() != null && statGather.getCurrentMediaId().longValue() == channel.getId();
    }

    //-- Play methods

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * isPaused is set first, so getCurrentPosition keeps reading the live position while paused
     * and stopPlayer saves it.
     */
    public void pause() {
        isPaused = true;
        player.pause();
        tordanorVideoPresenter.pause();
        for (VideoListener videoListener : videoListeners) {
            videoListener.onPauseVideo();
        }
        if (statGather != null) statGather.onMediaPause();
    }

    @SuppressWarnings("Duplicates")
    public void start() {
        isPaused = false;
        isPrepared = false;
        isStopped = false;

        Log.d(TAG, "start()_1 getCurrentPosition()" + getCurrentPosition());
        for (VideoListener videoListener : videoListeners) {
            videoListener.onStartVideo();
        }
        if (pendingPlaybackUrl != null) {
            play(pendingPlaybackUrl);
            pendingPlaybackUrl = null;
        } else {
            startPlayer();
        }
    }

    private void startPlayer() {
        Log.d(TAG, "startPlayer ");
        if (statGather != null) statGather.onMediaStart();
        player.start();
    }

    /**
     * Caches the target in milliseconds, so getCurrentPosition returns it even before the player
     * reports a new position.
     */
    public void seekTo(int milliSeconds) {
        player.seekTo(milliSeconds);
        latestPlayedVideoPosition = milliSeconds;
    }


    public void onSmartCatchUpModeChange(boolean catchupModePending) {
        this.catchupModePending = catchupModePending;
    }

    public int getCountRewindCurrentChannel() {
        return tordanorVideoPresenter.getCountRewindCurrentChannel();
    }

    public boolean isProgrammeTimeStarted() {
        return tordanorVideoPresenter.isProgrammeStarted();
    }

    public void setCountRewindCurrentChannel(int countRewindCurrentChannel) {
        tordanorVideoPresenter.setCountRewindCurrentChannel(countRewindCurrentChannel);
    }

    public void rewindStream() {
        tordanorVideoPresenter.rewindStream();
    }

    public void dlrStream(int neededStepsCount) {
        tordanorVideoPresenter.dlrStream(neededStepsCount);
    }

    public void rewindBeginProgramme() {
        tordanorVideoPresenter.rewindToBeginProgramme();
    }

    public void fastForwardStream() {
        tordanorVideoPresenter.fastForwardStream();
    }

    /**
     * Resumes the player, with a statistics start, before telling the presenter that rewind
     * playback began.
     */
    public void startRewindPlay() {
        startPlayer();
        tordanorVideoPresenter.startRewindPlay();

    }

    @Override
    public void onPlayerPrepared() {
        Log.d(TAG, "onPlayerPrepared()" + isStopped);
        if (!isStopped) {
            for (VideoListener videoListener : videoListeners) {
                videoListener.onPrepared();
            }

            showLockShutterIfNeeded();

            if (!isPrepared && loadedMediaObject != null) {
                if (loadedMediaObject.second != 0)
                    seekTo((int) (long) loadedMediaObject.second);
            }
            previousMediaObject = null;
            loadedMediaObject = null;

            isPrepared = true;
        }
    }

    @Override
    public void onTracksListReceived(HashMap<TrackType, List<Track>> availablesMap) {
        Log.d("TRACK", " onTracksListReceived videoListeners " + videoListeners.size());
        for (VideoListener videoListener : videoListeners) {
            videoListener.onTracksListReceived(availablesMap);
        }
    }

    //-- Player events
    @Override
    public void onShowProgress(boolean show) {
        if (show) {
            shutterView.setVisibility(GONE);
        }

        progressBar.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onShowShutter(boolean show) {
        shutterView.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void onInternalPlayerError() {
        Log.d("Restart", " onInternalPlayerError ");
        onErrorToVideoListener();
    }

    private void onErrorToVideoListener() {
        Log.d("Restart", " videoListeners " + videoListeners.size());
        for (VideoListener videoListener : videoListeners) {
            videoListener.onError();
        }
    }

    /**
     * Listeners and statistics are told of the end, and the shutter is hidden rather than shown.
     */
    @Override
    public void onEnded() {
        for (VideoListener videoListener : videoListeners) {
            videoListener.onEnded();
        }

        if (statGather != null) {
            statGather.onEnded();
        }
        onShowShutter(false);
    }

    /**
     * Turns off the progress bar, then stops playback and shows the shutter.
     */
    private void onURLCallError() {
        Log.d(TAG, "forBaseActivity onURLCallError()");
        onShowProgress(false);
        hide();
    }

    /**
     * Runs the same pin check or link request as a switch, for the media already set on the
     * player.
     */
    public void restartPlaying() {
        checkAndPlayMedia();
    }

    public void setDLRIndicator(View dlrView) {
        this.dlrBlock = dlrView;
    }

    public void setRealOffsetObserver(RealOffsetObserver realOffsetObserver) {
        this.realOffsetObserver = realOffsetObserver;
    }

    /**
     * Runs every second on the scheduler thread while a check is scheduled. The pair's first value
     * goes out as currentOffset and its second as fullLength.
     */
    public void checkProgrammePlayingPositionState() {
        Pair<Long, Long> pairLengthOffset = tordanorVideoPresenter.checkProgrammePlayingPositionState();
        setRealRewindTimeOffset(pairLengthOffset.first, pairLengthOffset.second);
    }

    /**
     * Does nothing until setDLRIndicator has supplied a view.
     */
    @Override
    public void setDLRControlVisible(boolean show) {
        if (dlrBlock != null) {
            if (show) {
                dlrBlock.setVisibility(VISIBLE);
            } else {
                dlrBlock.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onGetOutFromStartRewindBound(long chanelId) {
        if (realOffsetObserver != null) realOffsetObserver.onGetOutFromStartRewindBound(chanelId);
    }

    @Override
    public ProgrammeTime onNextProgram(long limitTsMils) {
        // Returns null when no observer is set.
        return realOffsetObserver != null ? realOffsetObserver.onNextProgram(limitTsMils) : null;
    }

    /**
     * For any track type, this also stores the preference that the user turned subtitles off, and
     * it clears the saved default for that type.
     */
    public void clearTrackSelection(TrackType trackType) {
        player.clearTrackSelection(trackType);
        UtilsCore.clearTrackDefaultTrackSelection(getContext(), trackType);
        UtilsCore.savePrefsUserDefaultSubtitleOff(getContext(), true);
    }

    /**
     * A text track with a language saves it as the subtitle default. A text track without one
     * saves English only when subtitles had been switched off. Either way, subtitles are then
     * marked as on. An audio track saves its language only if it has one. The player selects the
     * track in every case.
     */
    public void selectTrack(Track currentTrack) {
        switch (currentTrack.getTrackType()) {
            case TEXT:
                if (currentTrack.getLanguage() != null && !currentTrack.getLanguage().isEmpty()) {
                    UtilsCore.saveDefaultSubtitleLanguage(getContext(), currentTrack.getLanguage());
                } else {
                    if (UtilsCore.isPrefsUserDefaultSubtitleOff(getContext()))
                        UtilsCore.saveDefaultSubtitleLanguage(getContext(), Locale.ENGLISH.getLanguage());
                }
                UtilsCore.savePrefsUserDefaultSubtitleOff(getContext(), false);
                break;
            case AUDIO:
                if (currentTrack.getLanguage() != null && !currentTrack.getLanguage().isEmpty())
                    UtilsCore.saveDefaultAudioLanguage(getContext(), currentTrack.getLanguage());
                break;
            default:
                break;
        }
        player.selectTrack(currentTrack);
    }


    //-- Interfaces

    @Override
    public void onURLCallBackSuccess(PlaybackUrl playbackUrl) {
        Log.d(TAG, "forBaseActivity onURLCallBackSuccess" + (playbackUrl != null ? playbackUrl.getPlaybackUrl() : "null"));
        Log.d(TAG, "forPlayFragment onURLCallBackSuccess" + (playbackUrl != null ? playbackUrl.getPlaybackUrl() : "null") + "\n tordanorVideo " + this);
        String url = playbackUrl != null ? playbackUrl.getPlaybackUrl() : null;
        // Cancels the running programme check first, so each new link replaces the schedule
        // instead of adding a second one.
        stopPlayProgrammChannelChecking();
        if (playbackUrl != null && url != null) {

            boolean showLockShutterIfNeeded = showLockShutterIfNeeded();
            // When the screen is locked the link is parked for start(). The programme check is
            // scheduled in both cases.
            if (!showLockShutterIfNeeded) {
                pendingPlaybackUrl = null;
                play(playbackUrl);
            } else {
                pendingPlaybackUrl = playbackUrl;
            }

            MediaObject currentMediaObject = player.getMedia();
            // Channels, and catch-up media while catch-up mode is pending, are polled every 1000
            // ms, with the first run at once.
            if (currentMediaObject instanceof Channel || (catchupModePending && currentMediaObject instanceof CatchupHelper)) {
                currentCheckPLayChannelProgrammeScheduledFuture = scheduledExecutorService.scheduleAtFixedRate(checkChannelProgrammePlayingRunnable, 0, 1000, TimeUnit.MILLISECONDS);
            }

        } else {
            hide();
            pendingPlaybackUrl = null;
        }
    }

    @Override
    public void onURLRewindCallBackSuccess(String url) {
        Log.d(TAG, "forBaseActivity onURLRewindCallBackSuccess" + url);
        Log.d(TAG, "forPlayFragment onURLRewindCallBackSuccess" + url + "\n tordanorVideo " + this);
        stopPlayProgrammChannelChecking();
        if (url != null && !url.isEmpty()) {
            url = UtilsCore.parseLink(url, getContext(), app);
            boolean showLockShutterIfNeeded = showLockShutterIfNeeded();
            if (!showLockShutterIfNeeded) {
                setNewStatisticsData(null);
                play(url);
            } else {
                player.setUrl(url);
            }

            if (player.getMedia() instanceof Channel)
                currentCheckPLayChannelProgrammeScheduledFuture = scheduledExecutorService.scheduleAtFixedRate(checkChannelProgrammePlayingRunnable, 0, 1000, TimeUnit.MILLISECONDS);
        } else
            hide();
    }

    /**
     * cancel(false) lets a check that is already running finish; no later runs start.
     */
    private void stopPlayProgrammChannelChecking() {
        if (currentCheckPLayChannelProgrammeScheduledFuture != null)
            currentCheckPLayChannelProgrammeScheduledFuture.cancel(false);
    }

    @Override
    public void onURLCallBackSuccessRunInUI(final String url) {
        Log.d(TAG, "onURLCallBackSuccessRunInUI " + url);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                PlaybackUrl playbackUrl = new PlaybackUrl();
                playbackUrl.setPlaybackUrl(url);
                onURLCallBackSuccess(playbackUrl);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onURLCallBackErrorRunInUI() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                onURLCallError();
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void setRealRewindTimeOffset(long currentOffset, long fullLength) {
        if (realOffsetObserver != null)
            realOffsetObserver.onRealOffsetChanged(currentOffset, fullLength);
    }

    @Override
    public boolean isPlayerPrepared() {
        return !(player instanceof DefPlayerView) || player.isDefPlayerPrepared();
    }

    @Override
    public void defaultFailureSituationHandle(@Nullable Throwable t, Response response) {
        Log.d(TAG, "forBaseActivity vodURLCallBack failure" + t + "\n" + response);
        if (t != null) {
            t.printStackTrace();
            onURLCallError();
        }
        if (response != null) {
            ResponseBody responseBody = response.errorBody();
            if (responseBody != null) {
                try {
                    System.err.print(responseBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    responseBody.close();
                }
            }
            if (response.code() == 401) {
                Log.d(TAG, "defaultFailureSituationHandle ");
                LogInUtil.LoginObserver loginObserver = new LogInUtil.LoginObserver() {

                    @Override
                    public void onLoginSuccess() {
                        requestMediaLink();
                    }
                };
                LogInUtil logInUtil = new LogInUtil(getAppTordanor(), getContext(), loginObserver);
                logInUtil.logIn(false);
            } else {
                onURLCallError();
            }
        }
        Log.d("Restart", " defaultFailureSituationHandle ");
        onErrorToVideoListener();
    }

    /**
     * Callbacks come from the matching points above: onPrepared from onPlayerPrepared,
     * onStartVideo from start, onPauseVideo from pause, onStopVideo from every stopPlayer,
     * onSwitch from switchOnMediaObject, and onError from player or link failures.
     */
    public interface VideoListener {
        void onPrepared();

        void onStartVideo();

        void onPauseVideo();

        void onStopVideo();

        void onEnded();

        void onSwitch();

        void onError();

        void onTracksListReceived(HashMap<TrackType, List<Track>> availablesMap);
    }

    /**
     * onRealOffsetChanged is reached from the scheduler thread through the programme check, so
     * implementations that touch views must switch threads themselves.
     */
    public interface RealOffsetObserver {
        void onGetOutFromStartRewindBound(long chanelId);

        @Nullable
        ProgrammeTime onNextProgram(long limitTsMils);

        void onRealOffsetChanged(long currentOffset, long fullLength);
    }
}
