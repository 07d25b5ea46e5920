/*
 * Signs a box in with a link code and opens the library from the main menu. It clicks the first
 * record, then checks that the play screen's player holds the server's URL for that record.
 */
package com.tordanor.android.stb.ui.library;

import android.support.v7.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.InitStbActivity;
import com.tordanor.android.stb.ui.library.play.LibraryPlayActivity;
import com.tordanor.android.stb.ui.library.start.LibraryActivity;
import com.tordanor.android.stb.ui.main.MainStbActivity;
import com.tordanor.android.stb.ui.main.StbRemote;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** S13: choosing a ready record in the box's library opens its play screen, whose player gets the URL the server gave for it. */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class LibraryPlayStbTest {

    @Test
    public void chosenReadyRecordPlaysTheServersUrl() throws Exception {
        // Arguments: start screen, box identifier, link code, provider.
        Screens.startBoxWithLinkCode(InitStbActivity.class, "stb-s13", "111111", "tordanor");
        MainStbActivity main = Screens.next(MainStbActivity.class);
        StbRemote.clickMenuItem(main, MainMenuItem.LIBRARY);

        LibraryActivity library = Screens.next(LibraryActivity.class);
        // The wait below also checks the name, so that row 0 is the expected record and not just
        // any row that is already laid out.
        RecyclerView grid = library.findViewById(R.id.library_list);
        // the first of anna's records, 501, is ready
        Screens.waitUntil("the account's records", () -> grid.findViewHolderForAdapterPosition(0) != null
                && Screens.shows(grid.findViewHolderForAdapterPosition(0).itemView, "Evening Debate"));
        // The click goes to the row's inner container, not to the row view itself.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stb_lib_container).performClick();

        LibraryPlayActivity play = Screens.next(LibraryPlayActivity.class);
        PlayerView playerView = Screens.viewOfType(play.getWindow().getDecorView(), PlayerView.class);
        // The URL can only be read once the player exists and has a current media item.
        Screens.waitUntil("the player's media", () -> playerView.getPlayer() != null && playerView.getPlayer().getCurrentMediaItem() != null);
        String url = Screens.playerUrl(playerView);
        assertTrue(url, url.contains("/hls/vod/record-501/"));
    }
}
