package com.tordanor.android.mobile.ui.tv;

import android.view.View;

import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.ui.tv.play.TVPlayActivityMobile;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertTrue;

/** Tapping a channel on the TV tab opens the play screen, whose player gets the playback URL the server gave for the channel and fetches it. */
@RunWith(TordanorTestRunner.class)
public class WatchChannelTest {

    @Test
    public void tappedChannelPlaysTheServersPlaybackUrl() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("watch-channel-phone", "tordanor", "anna", "anna-pass");

        View content = main.getWindow().getDecorView();
        Screens.waitUntil("the TV tab's channels", () -> Screens.shows(content, "Tordanor News"));
        Screens.itemOf(Screens.byText(content, "Tordanor News")).performClick();

        TVPlayActivityMobile play = Screens.next(TVPlayActivityMobile.class);
        PlayerView playerView = Screens.viewOfType(play.getWindow().getDecorView(), PlayerView.class);
        // The player and its media item are set up after the screen opens. Both must exist before
        // the URL can be read.
        Screens.waitUntil("the player's media", () -> playerView.getPlayer() != null && playerView.getPlayer().getCurrentMediaItem() != null);
        String url = Screens.playerUrl(playerView);
        // Only the path's end is compared, so the server's host and port play no part.
        assertTrue(url, url.endsWith("/hls/live/101/index.m3u8"));
        // the player fetched that playlist: its timeline comes from it
        Screens.waitUntil("the fetched playlist", () -> !playerView.getPlayer().getCurrentTimeline().isEmpty());
    }
}
