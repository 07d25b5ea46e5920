/*
 * One test opens the VOD tab, climbs from the title "Night Train" to the card holding its
 * play-movie button, clicks it and checks that the VOD play activity's player gets a URL ending
 * with VOD 402's playlist.
 */
package com.tordanor.android.mobile.ui.vod;

import android.support.design.widget.BottomNavigationView;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.ui.vod.play.VodPlayActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertTrue;

/** Play on a VOD of the VOD tab opens the VOD play screen, whose player gets the URL the server gave for that VOD. */
@RunWith(TordanorTestRunner.class)
public class PlayVodTest {

    @Test
    public void playOnAVodPlaysTheServersUrl() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("play-vod-phone", "tordanor", "anna", "anna-pass");
        View screen = main.getWindow().getDecorView();

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.vod_item_id);
        Screens.waitUntil("the VODs of the first category", () -> Screens.shows(screen, "Night Train"));
        View item = Screens.byText(screen, "Night Train");
        // Parents of the title's text view are climbed until the first one that holds the
        // play-movie button, which is the card to click.
        while (item.findViewById(R.id.vod_list_item_play_movie) == null) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.vod_list_item_play_movie).performClick();

        VodPlayActivityMobile play = Screens.next(VodPlayActivityMobile.class);
        PlayerView playerView = Screens.viewOfType(play.getWindow().getDecorView(), PlayerView.class);
        // The URL is read only once a player exists and has a current media item.
        Screens.waitUntil("the player's media", () -> playerView.getPlayer() != null && playerView.getPlayer().getCurrentMediaItem() != null);
        String url = Screens.playerUrl(playerView);
        // The path ends with vod-402, a further segment and index.m3u8.
        assertTrue(url, url.endsWith("/hls/vod/vod-402/5820/index.m3u8"));
    }
}
