/*
 * Plays Night Train from the VOD screen, checks the player's URL, lets about six minutes of player
 * time pass, leaves with back and plays the movie again to check that it resumes near the position
 * reached. The VOD screen's controller is kept so the screen can be stopped while the player is on
 * top and restarted after the player closes, as the activity stack would do.
 */
package com.tordanor.android.stb.ui.vod;

import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.vod.play.VodPlayActivity;
import com.tordanor.android.stb.ui.vod.start.VodActivity;
import com.tordanor.android.stb.ui.vod.start.grid.VodListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * S10: play on a movie of the VOD screen opens the player with the URL the server gives for that movie; the
 * position reached is kept (on the box): played again, the movie goes on from there.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class VodPlayStbTest {

    /**
     * Six minutes in milliseconds, 360000, the position the first playback must pass before the
     * screen is left.
     */
    private static final long WATCHED_MS = 6 * 60 * 1000;

    @Test
    public void playPlaysTheServersUrlAndKeepsThePosition() throws Exception {
        ActivityController<VodActivity> vodScreen = VodBrowseStbTest.openVodScreen("stb-s10");
        VodActivity vod = vodScreen.get();
        VodListFragment rows = (VodListFragment) vod.getSupportFragmentManager().findFragmentById(R.id.vod_list);
        Screens.waitUntil("the VODs", () -> VodBrowseStbTest.firstRowShows(rows, "Night Train"));

        VodPreviewStbTest.focusMovie(rows, "Night Train");
        VodPreviewStbTest.press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
        vodScreen.pause().stop();
        ActivityController<VodPlayActivity> playScreen = Robolectric.buildActivity(VodPlayActivity.class, Screens.nextIntent(VodPlayActivity.class)).setup();
        Player player = player(playScreen.get());
        Screens.waitUntil("the player's media", () -> player.getCurrentMediaItem() != null);
        String url = player.getCurrentMediaItem().playbackProperties.uri.toString();
        assertTrue(url, url.endsWith("/hls/vod/vod-402/5820/index.m3u8"));

        // Each round advances the main looper by one second, so at least 360 rounds pass before
        // the position reaches WATCHED_MS.
        while (player.getCurrentPosition() < WATCHED_MS) {
            watch(Duration.ofSeconds(1));
        }
        long reached = player.getCurrentPosition();
        VodPreviewStbTest.press(playScreen.get(), KeyEvent.KEYCODE_BACK);
        assertTrue(playScreen.get().isFinishing());
        playScreen.pause().stop().destroy();
        vodScreen.restart().start().resume();

        VodPreviewStbTest.focusMovie(rows, "Night Train");
        VodPreviewStbTest.press(vod, KeyEvent.KEYCODE_DPAD_CENTER);
        Player again = player(Robolectric.buildActivity(VodPlayActivity.class, Screens.nextIntent(VodPlayActivity.class)).setup().get());
        // Up to 100 rounds of 100 ms, ten seconds of looper time, for the second player to become
        // ready before its position is read.
        for (int i = 0; i < 100 && again.getPlaybackState() != Player.STATE_READY; i++) {
            watch(Duration.ofMillis(100));
        }
        // The resumed position may not be before the one reached and must lie within a minute
        // after it: reached 360500 accepts 360500 up to 420499.
        assertTrue(again.getCurrentPosition() + " from " + reached, again.getCurrentPosition() >= reached && again.getCurrentPosition() < reached + 60_000);
    }

    private static Player player(VodPlayActivity play) throws Exception {
        PlayerView playerView = Screens.viewOfType(play.getWindow().getDecorView(), PlayerView.class);
        // The view may not have its player yet right after the screen is set up, so this waits for
        // it.
        Screens.waitUntil("the player", () -> playerView.getPlayer() != null);
        return playerView.getPlayer();
    }

    /** Lets the time pass while the player plays. */
    private static void watch(Duration time) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        // idleFor runs only the main looper; the short real sleep gives the player's other threads
        // time to work.
        Thread.sleep(20);
    }
}
