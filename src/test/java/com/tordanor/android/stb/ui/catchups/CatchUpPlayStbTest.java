/*
 * Signs a box in with a link code and opens the catch-up screen from the main menu's item. It then
 * picks the first entry of three grids in a fixed order: channel, then day, then programme. Each
 * pick fills the next grid. The play screen's player must then carry the server's URL for that
 * programme. A catch-up screen on a plain television configuration is enough here, with no fixed
 * size.
 */
package com.tordanor.android.stb.ui.catchups;

import android.support.v17.leanback.widget.VerticalGridView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.InitStbActivity;
import com.tordanor.android.stb.ui.catchups.play.CatchUpPlayActivity;
import com.tordanor.android.stb.ui.catchups.start.CatchUpActivity;
import com.tordanor.android.stb.ui.main.MainStbActivity;
import com.tordanor.android.stb.ui.main.StbRemote;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * S11: the main menu's catch-up item opens the catch-up screen; choosing a channel, a day and a programme there plays
 * that programme: the player gets the URL the server gives for the catch-up's programme.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class CatchUpPlayStbTest {

    @Test
    public void chosenProgrammePlaysTheServersUrl() throws Exception {
        // Arguments: start screen, box identifier, link code, provider.
        Screens.startBoxWithLinkCode(InitStbActivity.class, "stb-s11", "111111", "tordanor");
        MainStbActivity main = Screens.next(MainStbActivity.class);
        StbRemote.clickMenuItem(main, MainMenuItem.CATCHUP);

        CatchUpActivity catchUps = Screens.next(CatchUpActivity.class);
        VerticalGridView channels = catchUps.findViewById(R.id.catch_up_channels);
        VerticalGridView days = catchUps.findViewById(R.id.catch_up_dates);
        VerticalGridView programmes = catchUps.findViewById(R.id.catch_up_programmes);
        // The rows appear only after the data arrives. Clicking before a holder exists at position
        // 0 would throw on the null, so each click waits first.
        Screens.waitUntil("the channels with catch-ups", () -> channels.findViewHolderForAdapterPosition(0) != null);
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The days grid fills only once a channel has been chosen.
        Screens.waitUntil("the days of the channel's catch-up", () -> days.findViewHolderForAdapterPosition(0) != null);
        days.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The programmes grid fills only once a day has been chosen.
        Screens.waitUntil("the programmes of the day", () -> programmes.findViewHolderForAdapterPosition(0) != null);
        programmes.findViewHolderForAdapterPosition(0).itemView.performClick();

        CatchUpPlayActivity play = Screens.next(CatchUpPlayActivity.class);
        PlayerView playerView = Screens.viewOfType(play.getWindow().getDecorView(), PlayerView.class);
        // The player and its media item are set only after the screen has started, so the URL is
        // read only once both exist.
        Screens.waitUntil("the player's media", () -> playerView.getPlayer() != null && playerView.getPlayer().getCurrentMediaItem() != null);
        String url = Screens.playerUrl(playerView);
        // the first channel with a catch-up is 101, its catch-up 301
        assertTrue(url, url.contains("/hls/vod/catchup-301-"));
    }
}
