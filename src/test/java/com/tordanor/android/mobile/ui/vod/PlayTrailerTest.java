/*
 * One test opens the VOD tab, climbs from the title "The Long Road" to the card holding its
 * play-trailer button and clicks it. The VOD play activity's player must then get a URL ending
 * with trailer 401's playlist. Last, the list of VODs in the play screen is scrolled to its end
 * until "Cave Dwellers" shows.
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
import com.tordanor.android.mobile.ui.vod.start.VodRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertTrue;

/**
 * Play trailer on the VOD that has one opens the VOD play screen, whose player gets the URL the server gave
 * for that VOD's trailer; the list beside the player (ShiftLogic) pages on to the category's last VOD.
 */
@RunWith(TordanorTestRunner.class)
public class PlayTrailerTest {

    @Test
    public void playTrailerPlaysTheServersTrailerUrl() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("play-trailer-phone", "tordanor", "anna", "anna-pass");
        View screen = main.getWindow().getDecorView();

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.vod_item_id);
        Screens.waitUntil("the VODs of the first category", () -> Screens.shows(screen, "The Long Road"));
        View item = Screens.byText(screen, "The Long Road");
        // The title's text view lies inside the card, so parents are climbed until the first one
        // whose subtree holds the play-trailer button.
        while (item.findViewById(R.id.vod_list_item_play_trailer) == null) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.vod_list_item_play_trailer).performClick();

        VodPlayActivityMobile play = Screens.next(VodPlayActivityMobile.class);
        View playScreen = play.getWindow().getDecorView();
        PlayerView playerView = Screens.viewOfType(playScreen, PlayerView.class);
        Screens.waitUntil("the player's media", () -> playerView.getPlayer() != null && playerView.getPlayer().getCurrentMediaItem() != null);
        String url = Screens.playerUrl(playerView);
        // The path ends with trailer-401, a further segment and index.m3u8.
        assertTrue(url, url.endsWith("/hls/vod/trailer-401/120/index.m3u8"));

        VodRecyclerView list = Screens.viewOfType(playScreen, VodRecyclerView.class);
        // The scroll runs inside the condition, so each check jumps to the current last position;
        // if more VODs arrive after a scroll, the next check reaches further.
        Screens.waitUntil("the last VOD in the list beside the player", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Screens.shows(playScreen, "Cave Dwellers");
        });
    }
}
