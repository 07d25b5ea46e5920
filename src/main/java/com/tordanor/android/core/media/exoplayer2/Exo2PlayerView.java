/*
 * Embeds an ExoPlayer UI view in a FrameLayout and forwards every PlayerView call to an Exo2Player
 * bound to that view. The player is created during construction and recreated on window attachment
 * if missing, and it is released and dropped on detach. While no player exists, commands do
 * nothing and getters return 0, false or null. The listener is kept in a field so each newly
 * created player receives it.
 */
package com.tordanor.android.core.media.exoplayer2;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tordanor.android.core.R;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.data.Track;
import com.tordanor.android.core.data.TrackType;
import com.tordanor.android.core.media.PlayerView;
import com.tordanor.android.core.media.TordanorVideoListener;

public class Exo2PlayerView extends FrameLayout implements PlayerView {
    @Nullable
    private Exo2Player exo2Player;
    /**
     * Child found in the inflated layout; each newly created Exo2Player is handed this same view.
     */
    private com.google.android.exoplayer2.ui.PlayerView simpleExoPlayerView;
    /**
     * Kept here rather than only on the player so that it survives release and is reapplied by
     * playerInitial after reattachment.
     */
    private TordanorVideoListener tordanorVideoListener;

    public Exo2PlayerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public Exo2PlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Exo2PlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public Exo2PlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(@NonNull Context context) {
        // attachToRoot is true, so the inflated view becomes a child of this frame and
        // findViewById on this view can find player_view.
        LayoutInflater.from(context).inflate(R.layout.video_layout_exoplayer2, this, true);
        simpleExoPlayerView = (com.google.android.exoplayer2.ui.PlayerView) findViewById(R.id.player_view);
        // Hides the built-in playback controls; the shutter colour int 0 is fully transparent
        // ARGB.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.setShutterBackgroundColor(0);
        playerInitial(context);
    }

    private void playerInitial(@NonNull Context context) {
        // The constructor has already created a player, so the first onAttachedToWindow skips this
        // block; a player is only rebuilt after onDetachedFromWindow has nulled it.
        if (exo2Player == null) {
            exo2Player = new Exo2Player(context);
            exo2Player.setSimpleExoPlayerView(simpleExoPlayerView);
            if (tordanorVideoListener != null) {
                exo2Player.setTordanorVideoListener(tordanorVideoListener);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling after release makes every later call a no-op until onAttachedToWindow builds a
        // fresh player.
        if (exo2Player != null) {
            exo2Player.release();
            exo2Player = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        playerInitial(getContext());
    }

    public void setTordanorVideoListener(TordanorVideoListener listener) {
        tordanorVideoListener = listener;
        // With no player the listener is only stored, and playerInitial passes it on when a player
        // is next created.
        if (exo2Player != null) {
            exo2Player.setTordanorVideoListener(tordanorVideoListener);
        }
    }

    @Override
    public long getPlayBackPosition() {
        // Returns 0 while detached, with no player.
        return exo2Player != null ? exo2Player.getPlayBackPosition() : 0;
    }

    @Override
    public long getMediaDuration() {
        return exo2Player != null ? exo2Player.getMediaDuration() : 0;
    }

    @Override
    public void pause() {
        if (exo2Player != null) {
            exo2Player.pause();
        }
    }

    @Override
    public void stop() {
        if (exo2Player != null) {
            exo2Player.stop();
        }
    }

    @Override
    public void seekTo(int milliSeconds) {
        if (exo2Player != null) {
            exo2Player.seekTo(milliSeconds);
        }
    }

    @Override
    public boolean isPlaying() {
        return exo2Player != null && exo2Player.isPlaying();
    }

    @Override
    public void play(String url) {
        if (exo2Player != null) {
            exo2Player.play(url);
        }
    }

    @Override
    public void setUrl(String url) {
        if (exo2Player != null) {
            exo2Player.setUrl(url);
        }
    }

    @Override
    public void play() {
        if (exo2Player != null) {
            exo2Player.play();
        }
    }

    @Override
    public void start() {
        if (exo2Player != null) {
            exo2Player.start();
        }
    }

    @Override
    public void setMedia(MediaObject media) {
        if (exo2Player != null) {
            exo2Player.setMedia(media);
        }
    }

    @Override
    public void clearTrackSelection(TrackType type) {
        if (exo2Player != null) {
            exo2Player.clearTrackSelection(type);
        }
    }

    @Override
    public void selectTrack(Track track) {
        if (exo2Player != null) {
            exo2Player.selectTrack(track);
        }
    }

    @Override
    public MediaObject getMedia() {
        return exo2Player != null ? exo2Player.getMedia() : null;
    }

    /**
     * Always true here, whatever the player's state.
     */
    @Override
    public boolean isDefPlayerPrepared() {
        return true;
    }

    @Override
    public boolean isChannel() {
        return exo2Player != null && exo2Player.isChannel();
    }
}
