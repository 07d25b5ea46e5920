/*
 * Plays video through a VideoView and the platform MediaPlayer, and reports progress, shutter,
 * error, end and track events to a TordanorVideoListener. play(url) hands the URI to the
 * VideoView. The prepared listener keeps the MediaPlayer, attaches the info listener and starts
 * playback when playWhenReady is set. Each info event rebuilds the track lists from getTrackInfo.
 * Default audio and subtitle languages are applied once per preparation, and the lists are then
 * passed to the listener. Track selection works on indices into trackInfoArray, so it only takes
 * effect after an info event has filled that array and trackMap.
 */
package com.tordanor.android.core.media.defplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.tordanor.android.core.R;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.PlayerView;
import com.tordanor.android.core.media.TordanorVideoListener;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DefPlayerView extends RelativeLayout implements PlayerView {
    public static final String TAG = "DefPlayerView";
    private VideoView videoView;
    private TordanorVideoListener tordanorVideoListener;
    private @Nullable
    String url;
    private MediaObject media;
    private boolean playWhenReady;
    private boolean isPause;
    private @Nullable
    MediaPlayer.TrackInfo[] trackInfoArray;
    /**
     * Starts true and becomes false only when play(url) gets a non-empty URL. The prepared, error
     * and stop paths set it back to true, and isDefPlayerPrepared reports it.
     */
    private boolean isPlayerPrepared = true;
    private HashMap<TrackType, List<Track>> trackMap;
    private @Nullable
    MediaPlayer mediaPlayer;
    /**
     * Both last-selected indices point into trackInfoArray, and -1 means no track of that type has
     * been selected yet.
     */
    private int lastAudioSelectedIndex = -1;
    private int lastSubtitleSelectedIndex = -1;
    /**
     * Guards default language selection so it runs on the first info event after each preparation.
     * onPrepared and onCompletion reset it.
     */
    private boolean isDefaultTrackSelected;
    /**
     * These lists hold the MediaPlayer track infos picked through selectTrack. play clears both
     * lists whether or not it starts playback.
     */
    private List<MediaPlayer.TrackInfo> selectedAudio = new ArrayList<>();
    private List<MediaPlayer.TrackInfo> selectedText = new ArrayList<>();
    private Context context;

    public DefPlayerView(Context context) {
        super(context);
        this.context = context;
        initComponent(context);
    }

    public DefPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initComponent(context);
    }

    public DefPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initComponent(context);
    }

    @TargetApi(21)
    public DefPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initComponent(context);
    }

    private void initComponent(Context context) {
        // findViewById below only finds the VideoView if this layout contains
        // def_player_video_view.
        LayoutInflater.from(context).inflate(R.layout.video_layout_defplayer, this);
        videoView = findViewById(R.id.def_player_video_view);
        checkVideoViewFocus();
        videoView.setOnPreparedListener(onPreparedListener);
        videoView.setOnCompletionListener(onCompletionListener);

        // Returning true marks the error as handled by this listener. The shutter and error
        // callbacks fire only when a listener has been set.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Marks the player as prepared again so isDefPlayerPrepared does not stay false
                // after a failed load.
                isPlayerPrepared = true;
                if (tordanorVideoListener != null) {
                    showShutterAndSendError();
                }
                Log.d("TordanorVideo", "DefPlayer OnErrorListener onError" + url);
                return true;
            }
        });
    }

    /**
     * Dereferences tordanorVideoListener without a null check. Callers such as play must run after
     * setTordanorVideoListener.
     */
    private void showShutterAndSendError() {
        tordanorVideoListener.onShowShutter(true);
        tordanorVideoListener.onInternalPlayerError();
    }

    /**
     * Takes focus away from the VideoView, clearing it if the view already holds it. It only acts
     * when the view is focusable.
     */
    private void checkVideoViewFocus() {
        if (videoView.isFocusable()) {
            videoView.setFocusable(false);
            videoView.setFocusableInTouchMode(false);
            if (videoView.hasFocus()) {
                videoView.clearFocus();
            }
        }
    }

    public void setTordanorVideoListener(TordanorVideoListener tordanorVideoListener) {
        this.tordanorVideoListener = tordanorVideoListener;
    }

    /**
     * VideoView positions and durations are int milliseconds, widened here to long.
     */
    public long getPlayBackPosition() {
        return videoView.getCurrentPosition();
    }

    public long getMediaDuration() {
        return videoView.getDuration();
    }

    /**
     * A non-empty URL starts asynchronous preparation, and onPreparedListener continues from
     * there. The URL is stored even when it is null or empty, so a later play() repeats the same
     * outcome.
     */
    public void play(@Nullable String url) {
        Log.d("", "play " + url);
        this.url = url;

        // Example: play("") shows the shutter, reports an internal error and never calls
        // setVideoURI.
        if (url == null || url.isEmpty()) {
            showShutterAndSendError();
        } else {
            playWhenReady = true;
            isPlayerPrepared = false;
            videoView.setVideoURI(Uri.parse(url));
            tordanorVideoListener.onShowShutter(false);
            // The progress indicator is shown for everything except TV channels, as judged by
            // isChannel.
            tordanorVideoListener.onShowProgress(!isChannel());
            videoView.setVisibility(VISIBLE);
        }

        selectedText.clear();
        selectedAudio.clear();
    }

    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    /**
     * Replays the URL stored by the last play(url) or setUrl call.
     */
    public void play() {
        play(url);
    }

    public void pause() {
        videoView.pause();
        // Lets the next start() send onPlayerPrepared again, so the listener treats a resumed
        // video as ready.
        isPause = true;
    }

    public void stop() {
        playWhenReady = false;

        // stopPlayback runs only while the video is playing. A paused video is only hidden.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }

        videoView.setVisibility(INVISIBLE);
        tordanorVideoListener.onShowProgress(false);
        // Leaves the player in the prepared state so nothing waits on a load that has been
        // stopped.
        isPlayerPrepared = true;
    }

    /**
     * Called directly by the listener's owner, and from onPrepared when playWhenReady is set.
     */
    public void start() {
        tordanorVideoListener.onShowShutter(false);
        tordanorVideoListener.onShowProgress(false);
        videoView.start();
        videoView.setVisibility(VISIBLE);

        if (isPause) {
            isPause = false;
            tordanorVideoListener.onPlayerPrepared();
        }
    }

    public void seekTo(int milliSeconds) {
        videoView.seekTo(milliSeconds);
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void setMedia(MediaObject media) {
        this.media = media;
    }

    @Override
    public void clearTrackSelection(TrackType type) {
        // Does nothing until onPrepared has stored a MediaPlayer, or while the stored index is -1.
        // It neither resets the index nor clears the selected flags on Track objects.
        if (mediaPlayer != null) {
            switch (type) {
                case AUDIO:
                    if (lastAudioSelectedIndex != -1)
                        mediaPlayer.deselectTrack(lastAudioSelectedIndex);
                    break;
                case TEXT:
                    if (lastSubtitleSelectedIndex != -1)
                        mediaPlayer.deselectTrack(lastSubtitleSelectedIndex);

                    break;
            }
        }
    }

    /**
     * Linear search using equals. Returns -1 when trackInfoArray is not yet filled or no entry
     * matches.
     */
    private int getTrackIndex(MediaPlayer.TrackInfo trackInfo) {
        int selectedIndex = -1;
        if (trackInfoArray != null) {
            for (int i = 0; i < trackInfoArray.length; i++) {
                if (trackInfoArray[i].equals(trackInfo)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        return selectedIndex;
    }

    @Override
    public void selectTrack(Track track) {
        // Only DefTrackWrapper tracks are handled. Any other Track, or a call before the player
        // and track array exist, is ignored.
        if (mediaPlayer != null && trackInfoArray != null && track instanceof DefTrackWrapper) {

            MediaPlayer.TrackInfo trackInfo = ((DefTrackWrapper) track).getTrackInfo();
            int selectedIndex = getTrackIndex(trackInfo);

            if (selectedIndex != -1) {
                //AUDIO
                if (trackInfoArray[selectedIndex].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {

                    // audio tracks cannot be deselected; selecting a new one replaces the previous
                    selectedAudio.clear();

                    // Every audio entry in trackMap is marked unselected before this one is
                    // flagged, so at most one audio Track reports selected.
                    lastAudioSelectedIndex = selectedIndex;

                    for (Track audioTrack : trackMap.get(TrackType.AUDIO)) {
                        audioTrack.setSelected(false);
                    }
                    track.setSelected(true);

                    selectedAudio.add(trackInfoArray[selectedIndex]);
                }
                //TEXT
                if (trackInfoArray[selectedIndex].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {

                    // Previously selected subtitles are deselected by their current index before
                    // the new one is chosen. Example: with subtitle 3 selected, choosing index 5
                    // calls deselectTrack(3), then selectTrack(5).
                    for (int i = 0; i < selectedText.size(); i++) {
                        int oldIndex = getTrackIndex(selectedText.get(i));
                        mediaPlayer.deselectTrack(oldIndex);
                    }
                    selectedText.clear();

                    lastSubtitleSelectedIndex = selectedIndex;

                    selectedText.add(trackInfoArray[selectedIndex]);

                    for (Track textTrack : trackMap.get(TrackType.TEXT)) {
                        textTrack.setSelected(false);
                    }
                    track.setSelected(true);
                }
                // Runs for any track found in the array, including video tracks, which skip both
                // branches above.
                mediaPlayer.selectTrack(selectedIndex);
            }
        }
    }

    @Override
    public MediaObject getMedia() {
        return media;
    }

    @Override
    public boolean isChannel() {
        // Returns false when no media has been set.
        return media != null && media.getMediaStatisticType() == MediaStatisticsType.TV;
    }

    @Override
    public boolean isDefPlayerPrepared() {
        return isPlayerPrepared;
    }

    /**
     * Needs AUDIO and TEXT keys in the map, which onInfo always adds. An audio track whose
     * language matches the preference is selected. Without a match, the first audio track is used.
     */
    private void setDefaultLanguageIfExist(HashMap<TrackType, List<Track>> tracksMap) {
        int isAudioSet = -1;
        int isSubSet = -1;
        String langAudio = UtilsCore.getDefaultAudioLanguage(context);
        if (!tracksMap.get(TrackType.AUDIO).isEmpty()) {
            // The loop does not stop at the first match. Example: two tracks both matching the
            // preferred language are selected in turn, and the second one stays selected.
            for (Track track : tracksMap.get(TrackType.AUDIO)) {
                if (track.getLanguage() != null && track.getLanguage().equals(langAudio)) {
                    selectTrack(track);
                    isAudioSet = 0;
                }
            }
            if (isAudioSet == -1) {
                selectTrack(tracksMap.get(TrackType.AUDIO).get(0));
            }
        }
        boolean subOff = UtilsCore.isPrefsUserDefaultSubtitleOff(context);
        // If the user turned subtitles off or there are no text tracks, the last subtitle
        // selection is cleared. Otherwise a subtitle is chosen the same way as the audio track.
        if (!subOff && !tracksMap.get(TrackType.TEXT).isEmpty()) {
            String langSub = UtilsCore.getPrefsUserDefaultSubtitleLanguage(context);
            for (Track track : tracksMap.get(TrackType.TEXT)) {
                if (track.getLanguage() != null && track.getLanguage().equals(langSub)) {
                    selectTrack(track);
                    isSubSet = 0;
                }
            }
            if (isSubSet == -1) {
                selectTrack(tracksMap.get(TrackType.TEXT).get(0));
            }
        } else
            clearTrackSelection(TrackType.TEXT);

        isDefaultTrackSelected = true;
    }

    private final int endPosition = 2;
    /**
     * Resetting the default-track flag makes the next preparation apply the preferred languages
     * again.
     */
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            tordanorVideoListener.onShowShutter(true);
            isDefaultTrackSelected = false;
            tordanorVideoListener.onEnded();
        }
    };

    MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            isDefaultTrackSelected = false;
            // Stores the MediaPlayer so selectTrack and clearTrackSelection can reach it. The info
            // listener is attached to this same instance.
            mediaPlayer = mp;

            mp.setOnInfoListener(onInfoListener);
            // With playWhenReady false, set through setPlayWhenReady or by stop, the video stays
            // prepared but does not start.
            if (playWhenReady)
                start();

            tordanorVideoListener.onShowProgress(false);
            // onPlayerPrepared is reported even when playback was not started.
            tordanorVideoListener.onPlayerPrepared();
            isPlayerPrepared = true;
        }
    };

    MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {

            // Every info event, whatever its what and extra codes, replaces trackMap and
            // trackInfoArray completely.
            mediaPlayer = mp;
            trackMap = new HashMap<>();
            List<Track> videoTracks = new ArrayList<>();
            List<Track> audioTracks = new ArrayList<>();
            List<Track> textTracks = new ArrayList<>();

            try {
                trackInfoArray = mp.getTrackInfo();
                for (int i = 0; i < trackInfoArray.length; i++) {
                    Track track = new DefTrackWrapper(trackInfoArray[i]);
                    // Track types other than AUDIO, TEXT and VIDEO are wrapped but left out of
                    // every list.
                    switch (track.getTrackType()) {
                        case AUDIO:
                            audioTracks.add(track);
                            Log.d("TRACKS", "track audio added " + track.getCaption());
                            break;
                        case TEXT:
                            textTracks.add(track);
                            Log.d("TRACKS", "track text added " + track.getCaption());
                            break;
                        case VIDEO:
                            videoTracks.add(track);
                            Log.d("TRACKS", "track video added " + track.getCaption());
                            break;
                    }
                    Log.d("TRACKS", "track " + i + " " + trackInfoArray[i].getLanguage());
                }
                trackMap.put(TrackType.AUDIO, audioTracks);
                trackMap.put(TrackType.VIDEO, videoTracks);
                trackMap.put(TrackType.TEXT, textTracks);

                // Defaults are applied only on the first info event after preparation, so later
                // events keep the user's choice.
                if (!isDefaultTrackSelected) {
                    setDefaultLanguageIfExist(trackMap);
                    isDefaultTrackSelected = true;
                }

            } catch (Exception e) {
                // Replaces all three lists with empty ones, so the listener still receives a map
                // with every key.
                e.printStackTrace();
                trackMap.put(TrackType.AUDIO, new ArrayList<Track>());
                trackMap.put(TrackType.VIDEO, new ArrayList<Track>());
                trackMap.put(TrackType.TEXT, new ArrayList<Track>());
            } finally {
                // Runs on both paths, so the listener gets a track map for every info event.
                tordanorVideoListener.onTracksListReceived(trackMap);
            }
            return true;
        }
    };

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("SizeChange", " ViewSize w " + w + " h " + h);

        // Below API 23 the surface holder is fixed to the view's size whenever both sides are
        // non-zero. Example: a 1920x1080 layout sets the holder to 1920x1080, while a size of 0 in
        // either direction is skipped.
        if (Build.VERSION.SDK_INT < 23) {
            if (w != 0 && h != 0) {
                videoView.getHolder().setFixedSize(w, h);
                this.invalidate();
            }
        }
    }
}
