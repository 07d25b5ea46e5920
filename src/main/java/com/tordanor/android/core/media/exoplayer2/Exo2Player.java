/*
 * Plays a URL through ExoPlayer behind the app's PlayerView interface. The URL becomes an HLS or
 * progressive media source, read over UDP or the default data sources, and is prepared with
 * play-when-ready on. The constructor builds only factories and the track selector; the player
 * itself is created on the first prepare and dropped by release. One listener turns playback
 * states into shutter, progress, prepared and ended callbacks, and turns track changes into
 * per-type track lists with selection marks. The isPreparing and isStoped flags are shared by the
 * control methods and that listener.
 */
package com.tordanor.android.core.media.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.PlayerView;
import com.tordanor.android.core.media.TordanorRewindVideoException;
import com.tordanor.android.core.media.TordanorVideoListener;
import com.tordanor.android.core.qatools.QAUtils;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Exo2Player implements PlayerView {
    private static final String TAG = "Exoplayer2View";
    /**
     * Minimum loadable retry count handed to the HLS load error policy in buildMediaSource.
     */
    private static final int MIN_LOADABLE_RETRY_COUNT = 8;
    @Nullable
    private SimpleExoPlayer player;
    private RenderersFactory renderersFactory;
    private LoadControl loadControl;
    private DataSource.Factory mediaDataSourceFactory;
    private DataSource.Factory udpDataSourceFactory;
    @Nullable
    private com.google.android.exoplayer2.ui.PlayerView simpleExoPlayerView;
    private TordanorTrackSelector trackSelector;
    private String url;
    private DefaultExtractorsFactory extractorsFactory;
    /**
     * True from the moment a source is prepared until the player reports READY or an error; also
     * false when there is no URL or no usable source. The listener reads it to decide what the
     * shutter and progress show.
     */
    private boolean isPreparing;
    private MediaObject media;
    /**
     * Set by stop and cleared on BUFFERING, READY or an error, so the IDLE state reached after an
     * explicit stop does not raise the shutter.
     */
    private boolean isStoped;
    @Nullable
    private TordanorVideoListener tordanorVideoListener;
    /**
     * Collects the playWhenReady and state text that is logged on each state change.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    private Context context;
    /**
     * Tracks whose caption equals either of these two strings are left out of the lists built in
     * fillList.
     */
    private final String exoAudioMarker = "1/15";
    private final String exoSubMarker = "1/8219";


    public Exo2Player(@NonNull Context context) {
        this.context = context;
        init(this.context);
    }

    /**
     * Builds the track selector with an adaptive selection factory, plus a default load control,
     * the HTTP-backed data source factory, a UDP data source factory and the renderers factory.
     * Every player and media source built later reuses these.
     */
    private void init(@NonNull Context context) {
        DefaultBandwidthMeter bandwidthMeter =  new DefaultBandwidthMeter();
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new TordanorTrackSelector(videoTrackSelectionFactory);
        loadControl = new DefaultLoadControl();
        mediaDataSourceFactory = buildDataSourceFactory(bandwidthMeter,context);       
        // UDP URLs need a datagram-reading source instead of the default ones, so buildMediaSource
        // picks this factory when the scheme is udp.
        udpDataSourceFactory = new DataSource.Factory(){
            @Override
            public DataSource createDataSource() {
                return new UdpDataSource();
            }
        };
        renderersFactory = new DefaultRenderersFactory(context);
    }

    /**
     * Wraps the HTTP factory built below in a DefaultDataSourceFactory; both report to the same
     * bandwidth meter passed in.
     */
    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter,  @NonNull Context context) {
        return new DefaultDataSourceFactory(context, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter, context));
    }

    /**
     * The user agent is derived from the context and a fixed application string; the same value is
     * logged and passed to the HTTP factory.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter,  @NonNull Context context) {
        Log.d(TAG, "buildHttpDataSourceFactor userAgent =" + Util.getUserAgent(context, "com.tordanor.android.core"));
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(context, "com.tordanor.android.core"),bandwidthMeter);
    }

    /**
     * Nulling the field lets the next playerPrepare build a new player through initializePlayer.
     * Until then, the other methods see null and do nothing or return 0.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Shared by play and start. With no URL it only clears isPreparing. Otherwise it makes sure a
     * player exists, prepares the built source and sets play-when-ready, so playback begins once
     * the player is ready.
     */
    private void playerPrepare() {
        if (url == null) {
            isPreparing = false;
        } else {
            if (player == null) {
                initializePlayer();
            }
            MediaSource mediaSource = buildMediaSource(Uri.parse(url));

            // A null source means the scheme or content type is not handled. Stopping the player
            // and clearing isPreparing lets a following IDLE report show the shutter through the
            // listener.
            if (mediaSource == null) {
                player.stop();
                isPreparing = false;
            } else {
                isPreparing = true;
                player.prepare(mediaSource);

                player.setPlayWhenReady(true);
            }
        }

        // Diagnostic only: right after prepare the mapped info can still be null, which is logged
        // as "null ".
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        Log.d(TAG, "player prepare " + isPreparing + " mappedTrackInfo " + (mappedTrackInfo != null ? mappedTrackInfo.getRendererCount() : "null "));
    }

    @Nullable
    private MediaSource buildMediaSource(Uri uri) {
        DataSource.Factory factory;
        if ("udp".equals(uri.getScheme())) {
            factory = udpDataSourceFactory;
        } else {
            factory = mediaDataSourceFactory;
        }

        // A URI without a scheme is only reported as a non-fatal error; building continues with
        // the default factory.
        if (uri.getScheme() == null){
            TordanorRewindVideoException tordanorRewindVideoException = new TordanorRewindVideoException(" url has not Scheme ", uri.toString());
            QAUtils.CrashLoggerUtils.sendNonFatalThrowable(tordanorRewindVideoException);
        }

        int type = Util.inferContentType(uri);
        MediaSource mediaSource;
        switch (type) {
            case C.TYPE_HLS:
                // HLS loads use an error policy whose minimum loadable retry count is
                // MIN_LOADABLE_RETRY_COUNT before an error is raised.
                mediaSource = new HlsMediaSource.Factory(factory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(MIN_LOADABLE_RETRY_COUNT)).createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_OTHER:
                // The extractors factory is created on the first progressive source and kept for
                // later ones.
                if (extractorsFactory == null) {
                    extractorsFactory = new DefaultExtractorsFactory();
                }
                mediaSource = new ProgressiveMediaSource.Factory(factory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
                break;
            default:
                mediaSource = null;
                QAUtils.CrashLoggerUtils.log("Exo2Player Unsupported type: " + type);
        }
        return mediaSource;
    }

    public void setTordanorVideoListener(@Nullable TordanorVideoListener tordanorVideoListener) {
        this.tordanorVideoListener = tordanorVideoListener;
    }

    /**
     * May be called before or after the player exists. With no player yet it attaches null, and
     * initializePlayer later attaches the new player to the stored view.
     */
    void setSimpleExoPlayerView(@Nullable com.google.android.exoplayer2.ui.PlayerView simpleExoPlayerView) {
        this.simpleExoPlayerView = simpleExoPlayerView;
        if (this.simpleExoPlayerView != null) {
            this.simpleExoPlayerView.setPlayer(player);
        }
    }

    /**
     * Builds the player with the shared selector, load control and renderers. It then seeds the
     * selector with the user's default audio language and, unless subtitles are off in the
     * preferences, the default subtitle language.
     */
    private void initializePlayer() {
        player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        String defLanguageAudio = UtilsCore.getDefaultAudioLanguage(context);
        String defLanguageSub = UtilsCore.getPrefsUserDefaultSubtitleLanguage(context);
        boolean off = UtilsCore.isPrefsUserDefaultSubtitleOff(context);

        DefaultTrackSelector.Parameters parameters;

        if (!off) {
            parameters = trackSelector.buildUponParameters()
                    .setPreferredAudioLanguage(defLanguageAudio)
                    .setPreferredTextLanguage(defLanguageSub).build();
        } else {
            // With subtitles off no text language is preferred, and the text renderer is disabled
            // if one is already mapped. onTracksChanged repeats this once tracks are known.
            parameters = trackSelector.buildUponParameters()
                    .setPreferredAudioLanguage(defLanguageAudio).build();
            clearTrackSelection(TrackType.TEXT);
        }

        trackSelector.setParameters(parameters);

        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.setPlayer(player);
        }

        // Every state and track callback below depends on this registration, made once per created
        // player.
        player.addListener(listener);
    }


    /**
     * Stores the URL and always prepares from scratch, even if the same URL is already playing.
     */
    @Override
    public void play(String url) {
        this.url = url;
        playerPrepare();
    }

    @Override
    public long getPlayBackPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * C.TIME_UNSET, reported while the duration is unknown, is returned as 0, the same value as
     * when there is no player.
     */
    @Override
    public long getMediaDuration() {
        long duration = 0;
        if (player != null) {
            duration = player.getDuration();
            if (duration == C.TIME_UNSET) {
                duration = 0;
            }
        }

        return duration;
    }

    /**
     * Only stores the URL; nothing plays until play() or start() is called.
     */
    @Override
    public void setUrl(String channelSourceUrl) {
        this.url = channelSourceUrl;
    }

    @Override
    public void play() {
        play(url);
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);

        }
    }

    /**
     * Marks the stop so the IDLE state that follows does not raise the shutter. The player object
     * is kept, so start can prepare it again.
     */
    @Override
    public void stop() {
        isStoped = true;
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Resumes without re-preparing only when the player is paused in READY or BUFFERING, and then
     * reports prepared at once. In every other case, for example after stop (IDLE) or with no
     * player, it prepares the stored URL anew.
     */
    @Override
    public void start() {
        if (player != null && !player.getPlayWhenReady() &&
                (player.getPlaybackState() == Player.STATE_READY || player.getPlaybackState() == Player.STATE_BUFFERING)) {
            player.setPlayWhenReady(true);
            if (tordanorVideoListener != null) {
                tordanorVideoListener.onPlayerPrepared();
            }
        } else {
            playerPrepare();
        }
    }

    @Override
    public void seekTo(int milliSeconds) {
        if (player != null) {
            player.seekTo(milliSeconds);
        }
    }

    /**
     * Reports the play-when-ready intent, so a player that is still buffering with play-when-ready
     * on counts as playing.
     */
    @Override
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady() ? true : false;
    }

    @Override
    public void setMedia(MediaObject media) {
        this.media = media;
    }

    /**
     * Disables the whole renderer for the type rather than a single track; selectTrack enables it
     * again. Nothing happens when no renderer of that type is mapped, for example before the first
     * tracks are known.
     */
    @Override
    public void clearTrackSelection(TrackType trackType) {
        int rendererIndex = -1;

        switch (trackType) {
            case AUDIO:
                rendererIndex = getRendererIndex(C.TRACK_TYPE_AUDIO);
                break;
            case VIDEO:
                rendererIndex = getRendererIndex(C.TRACK_TYPE_VIDEO);
                break;
            case TEXT:
                rendererIndex = getRendererIndex(C.TRACK_TYPE_TEXT);
                break;
        }

        if (rendererIndex != -1) {
            Log.d("LOG", "clearSelectionOverrides ");

            trackSelector.setRendererDisabled(rendererIndex,true);
        }
    }

    /**
     * Only ExoTrackWrapper tracks can be selected, because the override needs their group and
     * track indices into the renderer's current track groups. The renderer is enabled first, so a
     * track picked after clearTrackSelection is rendered.
     */
    @Override
    public void selectTrack(Track track) {
        int rendererIndex = -1;

        switch (track.getTrackType()) {
            case AUDIO:
                rendererIndex = getRendererIndex(C.TRACK_TYPE_AUDIO);
                break;
            case VIDEO:
                rendererIndex = getRendererIndex(C.TRACK_TYPE_VIDEO);
                break;
            case TEXT:
                rendererIndex = getRendererIndex(C.TRACK_TYPE_TEXT);
                break;
        }

        if (rendererIndex != -1 && track instanceof ExoTrackWrapper) {
            trackSelector.setRendererDisabled(rendererIndex,false);
            ExoTrackWrapper trackWrapper = (ExoTrackWrapper) track;
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(
                    trackWrapper.getGroupIndex(), trackWrapper.getTrackIndex());
            TrackGroupArray trackGroupArray = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex);
            trackSelector.setSelectionOverride(rendererIndex, trackGroupArray, override);
        }
    }

    @Override
    public MediaObject getMedia() {
        return media;
    }

    @Override
    public boolean isChannel() {
        // Used in the BUFFERING state to hide the progress indicator for TV media while a prepare
        // is pending.
        return (media != null && media.getMediaStatisticType() == MediaStatisticsType.TV);
    }

    @Override
    public boolean isDefPlayerPrepared() {
        return true;
    }

    private Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Log.d(TAG, "Listener-onTimelineChanged...");
        }

        // Appends one ExoTrackWrapper per format of every group in the renderer of the given type
        // to the passed list, and returns that same list. Indices i and j are kept so selectTrack
        // can build an override; for example, two audio groups of one format each give wrappers
        // (0,0) and (1,0). With no mapping or no such renderer, the list is cleared instead.
        private List<Track> fillList (int trackType, List<Track> inputList) {
            List<Track> outputList = inputList;

            int rendererIndex = getRendererIndex(trackType);


            MappingTrackSelector.MappedTrackInfo map = trackSelector.getCurrentMappedTrackInfo();
            if (map != null && rendererIndex != -1) {
                    TrackGroupArray trackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex);
                    for (int i = 0; i < trackGroups.length; i++) {
                        for (int j = 0; j < trackGroups.get(i).length; j++) {
                            Format format = trackGroups.get(i).getFormat(j);
                            ExoTrackWrapper exoTrackWrapper = new ExoTrackWrapper(format, i, j);
                            if (!(exoTrackWrapper.getCaption().equals(exoAudioMarker)||exoTrackWrapper.getCaption().equals(exoSubMarker)))
                            {outputList.add(exoTrackWrapper);}

                        }
                    }
                } else {
                    outputList.clear();
                }

            return outputList;
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            List<Track> videoTrackList = new ArrayList<>();
            List<Track> audioTrackList = new ArrayList<>();
            List<Track> textTrackList = new ArrayList<>();
            HashMap<TrackType, List<Track>> tracksHashMap = new HashMap<>();

            videoTrackList  = fillList(C.TRACK_TYPE_VIDEO, videoTrackList);
            audioTrackList = fillList (C.TRACK_TYPE_AUDIO, audioTrackList);
            textTrackList = fillList (C.TRACK_TYPE_TEXT, textTrackList);

            tracksHashMap.put(TrackType.VIDEO, videoTrackList);
            tracksHashMap.put(TrackType.AUDIO, audioTrackList);
            tracksHashMap.put(TrackType.TEXT, textTrackList);

            /*********SELECTION AUDIO********/
            int rendererAudio = getRendererIndex(C.TRACK_TYPE_AUDIO);
            if(rendererAudio != -1) {
                // Each format in the selection re-marks every audio wrapper; for a single-format
                // selection, only the wrapper whose Format equals it ends up selected.
                TrackSelection audioSelection = trackSelections.get(getRendererIndex(C.TRACK_TYPE_AUDIO));
                List<Track> exoAudioTracks = tracksHashMap.get(TrackType.AUDIO);
                if (audioSelection != null) {
                    for (int j = 0; j < audioSelection.length(); j++) {
                        Format format = audioSelection.getFormat(j);
                        for (Track track : exoAudioTracks) {
                            // The cast holds because fillList only adds ExoTrackWrapper items.
                            ExoTrackWrapper trackWrapper = (ExoTrackWrapper) track;
                            if (trackWrapper.getFormat().equals(format)) {
                                trackWrapper.setSelected(true);
                            } else {
                                trackWrapper.setSelected(false);
                            }
                        }

                        Log.d("SELECTION", "Audio  SELECTION  format " + format.id + " lang " + format.language + " mime sample " + format.sampleMimeType + " mime container " + format.containerMimeType);
                    }
                }
            }

            int rendererText = getRendererIndex(C.TRACK_TYPE_TEXT);
            if(rendererText != -1) {
                TrackSelection textSelection = trackSelections.get(getRendererIndex(C.TRACK_TYPE_TEXT));
                List<Track> exoTextTracks = tracksHashMap.get(TrackType.TEXT);

                // The subtitle preference is read again on each change, so with subtitles off the
                // text renderer is disabled at the next track change, even if the selector chose a
                // text track.
                boolean textDisabled = UtilsCore.isPrefsUserDefaultSubtitleOff(context);
                if (textSelection != null && !textDisabled) {
                    for (int j = 0; j < textSelection.length(); j++) {
                        Format format = textSelection.getFormat(j);
                        for (Track track : exoTextTracks) {
                            ExoTrackWrapper trackWrapper = (ExoTrackWrapper) track;
                            if (trackWrapper.getFormat().equals(format)) {
                                trackWrapper.setSelected(true);
                            } else {
                                trackWrapper.setSelected(false);
                            }
                        }

                        Log.d("SELECTION", "Text  SELECTION  format " + format.id + " lang " + format.language + " mime sample " + format.sampleMimeType + " mime container " + format.containerMimeType);
                    }
                } else if (textDisabled){
                    clearTrackSelection(TrackType.TEXT);
                }
            }

            // Lists are passed on only when at least one video track exists, so a source with no
            // video sends no track lists.
            if (!videoTrackList.isEmpty() && tordanorVideoListener != null) {
                tordanorVideoListener.onTracksListReceived(tracksHashMap);
            }

            Log.v(TAG, "Listener-onTracksChanged..." + trackGroups.length + " " + trackSelections.length + " " + trackSelector.getCurrentMappedTrackInfo());
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.v(TAG, "Listener-onLoadingChanged...isLoading:" + isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.v(TAG, "Listener-onPlayerStateChanged..." + playbackState);
            String stateString;
            stringBuilder.append("playWhenReady=").append(playWhenReady).append(", playbackState=");

            if (tordanorVideoListener != null) {
                tordanorVideoListener.onShowProgress(false);
            }

            switch (playbackState) {
                case Player.STATE_IDLE:
                    // The shutter is shown in IDLE only when no prepare is pending and stop was
                    // not called, for example after onPlayerError has cleared both flags.
                    if (tordanorVideoListener != null && !isPreparing && ! isStoped) {
                        tordanorVideoListener.onShowShutter(true);
                    }
                    stateString = "idle";
                    Log.d(TAG, " STATE_IDLE player prepare " + isPreparing);
                    break;
                case Player.STATE_BUFFERING:
                    isStoped = false;
                    if (tordanorVideoListener != null) {
                        if (player != null && isPreparing) {
                            tordanorVideoListener.onShowProgress(!isChannel());
                        } else {
                            tordanorVideoListener.onShowProgress(true);
                        }
                    }
                    stateString = "buffering";
                    break;
                case Player.STATE_READY:
                    isStoped = false;

                    isPreparing = false;
                    if (tordanorVideoListener != null) {
                        tordanorVideoListener.onShowShutter(false);
                        tordanorVideoListener.onPlayerPrepared();
                    }
                    stateString = "ready";

                    if(player != null)
                        Log.d(TAG, "STATE_READY " + player.getCurrentPosition());
                    Log.d(TAG, " state ready player prepare " + isPreparing);
                    break;
                case Player.STATE_ENDED:
                    // Only VOD and catch-up media end with the shutter and onEnded; for other
                    // types, such as TV, the end is only logged.
                    if (tordanorVideoListener != null && media != null && (media.getMediaStatisticType() == MediaStatisticsType.VOD || media.getMediaStatisticType() == MediaStatisticsType.CATCHUP)) {
                        tordanorVideoListener.onShowShutter(true);
                        tordanorVideoListener.onEnded();
                    }
                    stateString = "ended";
                    break;
                default:
                    stateString = "unknown";
                    break;
            }
            stringBuilder.append(stateString);

            Log.d("EVENT", stringBuilder.toString());

            String state = stringBuilder.toString();
            Log.d(TAG, "forBaseActivity onStateChanged = " + state);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.v(TAG, "Listener-onRepeatModeChanged...");

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Log.v(TAG, "Listener-onShuffleModeEnabledChanged...");

        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Log.v(TAG, "Listener-onPlayerError...");
            isPreparing = false;
            isStoped = false;
            if (player != null) {
            }
            if (tordanorVideoListener != null) {
                tordanorVideoListener.onInternalPlayerError();
            }

        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.d(TAG, "Listener-onPositionDiscontinuity..." + reason);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Log.d(TAG, "Listener-onPlaybackParametersChanged...");
        }

        @Override
        public void onSeekProcessed() {
            Log.d(TAG, "Listener-oonSeekProcessed...");
        }
    };

    /**
     * Returns the first renderer index whose mapped track groups are non-empty and whose renderer
     * type equals trackType. It returns -1 when nothing is mapped yet, there is no player, or no
     * such renderer exists. Example: with renderers ordered video, audio, text and tracks for all
     * three, C.TRACK_TYPE_AUDIO gives 1; if the audio renderer has no track groups, the result is
     * -1.
     */
    private int getRendererIndex(int trackType) {
        int rendererIndex = -1;
        MappingTrackSelector.MappedTrackInfo map = trackSelector.getCurrentMappedTrackInfo();
        if (map != null) {
            for (int i = 0; i < map.getRendererCount(); i++) {
                TrackGroupArray trackGroups = map.getTrackGroups(i);
                if (trackGroups.length != 0) {
                    if (player != null) {
                        int rendererType = player.getRendererType(i);

                        if (rendererType == trackType) {
                            rendererIndex = i;
                            break;
                        }
                    }
                }
            }
        }

        return rendererIndex;
    }
}
