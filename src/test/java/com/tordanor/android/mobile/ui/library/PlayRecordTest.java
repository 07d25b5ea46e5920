/*
 * One test signs in, switches to the library tab, taps the first card shown and checks that the
 * play activity's player gets a URL containing record 501's HLS path.
 */
package com.tordanor.android.mobile.ui.library;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.library.play.LibraryPlayActivityMobile;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertTrue;

/** Tapping a ready record on the library tab opens the record's play screen, whose player gets the URL the server gave for it. */
@RunWith(TordanorTestRunner.class)
public class PlayRecordTest {

    @Test
    public void tappedReadyRecordPlaysTheServersUrl() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("play-record-phone", "tordanor", "anna", "anna-pass");

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.library_item_id);
        RecyclerView list = main.findViewById(R.id.library_list);
        // the first of anna's records, 501, is ready
        Screens.waitUntil("the account's records", () -> list.getChildCount() > 0);
        // getChildAt(0) is the first laid-out child, which in a list not yet scrolled is the
        // record at adapter position 0; the tap goes to the card's record layout.
        list.getChildAt(0).findViewById(R.id.library_item_record_layout).performClick();

        LibraryPlayActivityMobile play = Screens.next(LibraryPlayActivityMobile.class);
        PlayerView playerView = Screens.viewOfType(play.getWindow().getDecorView(), PlayerView.class);
        // The URL is read only once the player exists and has a current media item.
        Screens.waitUntil("the player's media", () -> playerView.getPlayer() != null && playerView.getPlayer().getCurrentMediaItem() != null);
        String url = Screens.playerUrl(playerView);
        // Only the record's path segment is checked, with contains rather than endsWith.
        assertTrue(url, url.contains("/hls/vod/record-501/"));
    }
}
