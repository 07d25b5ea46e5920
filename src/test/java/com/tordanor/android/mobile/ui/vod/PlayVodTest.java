package com.tordanor.android.mobile.ui.vod;

import android.content.Intent;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertTrue;

/** Play on a VOD of the VOD tab opens the VOD play screen, whose player gets the URL the server gave for that VOD. */
@RunWith(TordanorTestRunner.class)
public class PlayVodTest {

    @Test
    public void playOnAVodPlaysTheServersUrl() throws Exception {
        VodPlayActivityMobile play = Robolectric.buildActivity(VodPlayActivityMobile.class, playNightTrain("play-vod-phone")).setup().get();
        PlayerView playerView = Screens.viewOfType(play.getWindow().getDecorView(), PlayerView.class);
        Screens.waitUntil("the player's media", () -> playerView.getPlayer() != null && playerView.getPlayer().getCurrentMediaItem() != null);
        String url = Screens.playerUrl(playerView);
        assertTrue(url, url.endsWith("/hls/vod/vod-402/5820/index.m3u8"));
    }

    /** Turned and turned back, the play screen is made again around its kept list: play trailer on a VOD of that list plays its trailer on the new screen. */
    @Test
    public void afterTurningThePhonePlayTrailerInTheListPlaysThatTrailer() throws Exception {
        ActivityController<VodPlayActivityMobile> play = Robolectric.buildActivity(VodPlayActivityMobile.class, playNightTrain("play-vod-turned-phone")).setup();
        showInList(play.get().getWindow().getDecorView(), "The Long Road");

        RuntimeEnvironment.setQualifiers("+land");
        play.recreate();
        RuntimeEnvironment.setQualifiers("+port");
        play.recreate();
        View playScreen = play.get().getWindow().getDecorView();
        showInList(playScreen, "The Long Road");
        Screens.itemOf(Screens.byText(playScreen, "The Long Road")).findViewById(R.id.vod_list_item_play_trailer).performClick();

        PlayerView playerView = Screens.viewOfType(playScreen, PlayerView.class);
        Screens.waitUntil("The Long Road's trailer playing", () -> Screens.playerUrl(playerView).contains("/hls/vod/trailer-401/"));
    }

    /** Signs the phone in and presses play on Night Train in the VOD tab: the play screen's intent. */
    private static Intent playNightTrain(String androidId) throws Exception {
        MainActivityMobile main = Screens.signInOnPhone(androidId, "tordanor", "anna", "anna-pass");
        View screen = main.getWindow().getDecorView();

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.vod_item_id);
        Screens.waitUntil("the VODs of the first category", () -> Screens.shows(screen, "Night Train"));
        Screens.itemOf(Screens.byText(screen, "Night Train")).findViewById(R.id.vod_list_item_play_movie).performClick();
        return Screens.nextIntent(VodPlayActivityMobile.class);
    }

    /** Scrolls the list beside the player along until it shows the text. */
    private static void showInList(View playScreen, String text) throws Exception {
        VodRecyclerView list = Screens.viewOfType(playScreen, VodRecyclerView.class);
        AtomicInteger position = new AtomicInteger();
        Screens.waitUntil(text + " in the list beside the player", () -> {
            if (list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(position.getAndIncrement() % list.getAdapter().getItemCount());
            }
            return Screens.shows(list, text);
        });
    }
}
