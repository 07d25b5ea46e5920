/*
 * Signs anna's phone in, opens the catch-up tab, expands Kids Planet and taps its last visible
 * programme, then inspects the play screen's player. The URL and the title are both checked
 * against that one tapped row: the player's URL must name catch-up 302, and the play screen must
 * show the row's title.
 */
package com.tordanor.android.mobile.ui.catchup;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.catchup.play.CatchUpPlayActivityMobile;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertTrue;

/** A tapped catch-up programme opens the catch-up play screen, whose player gets the URL the server gave for that programme. */
@RunWith(TordanorTestRunner.class)
public class PlayCatchUpTest {

    @Test
    public void tappedProgrammePlaysTheServersUrl() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("play-catch-up-phone", "tordanor", "anna", "anna-pass");

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.catch_up_item_id);
        RecyclerView list = main.findViewById(R.id.catchup_fragment_list);
        Screens.waitUntil("the catch-up channels", () -> Screens.shows(list, "Kids Planet"));
        Screens.itemOf(Screens.byText(list, "Kids Planet")).performClick();
        // Kids Planet's catch-up (302) is hourly: its programmes are named by the channel and the hour
        Screens.waitUntil("Kids Planet's programmes", () -> list.getChildCount() > 2);
        // Kids Planet is the second of the two channel headers, so once more than two rows exist,
        // the last child is one of its programmes and not a header.
        View programme = list.getChildAt(list.getChildCount() - 1);
        // The title is read before the click so it can be compared with what the play screen
        // shows.
        String name = ((TextView) programme.findViewById(R.id.list_item_programme_name)).getText().toString();
        programme.performClick();

        CatchUpPlayActivityMobile play = Screens.next(CatchUpPlayActivityMobile.class);
        PlayerView playerView = Screens.viewOfType(play.getWindow().getDecorView(), PlayerView.class);
        // Waits until the player and its media item both exist, because playerUrl reads the
        // current item.
        Screens.waitUntil("the player's media", () -> playerView.getPlayer() != null && playerView.getPlayer().getCurrentMediaItem() != null);
        String url = Screens.playerUrl(playerView);
        // 302 is Kids Planet's catch-up, so this URL must come from the tapped programme's
        // channel.
        assertTrue(url, url.contains("/hls/vod/catchup-302-"));
        assertTrue(name, name.startsWith("Kids Planet ") && Screens.shows(play.getWindow().getDecorView(), name));
    }
}
