/*
 * Drives a signed-in API 16 box from the main menu's catch-up card to the catch-up list, then to
 * the play screen. The OldBox rule sets SDK_INT to 16 for this test and restores it afterwards.
 * The name read from the chosen list row is carried over and checked against the play screen's
 * caption.
 */
package com.tordanor.android.stb16.ui.catchup;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb16.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import com.tordanor.android.stb16.ui.OldBox;
import com.tordanor.android.stb16.ui.catchup.play.CatchUpPlayActivity;
import com.tordanor.android.stb16.ui.catchup.preview.CatchUpListActivity;

/**
 * On a signed-in old box (API 16), the catch-up card lists the catch-up channels with their programmes by date;
 * choosing a programme plays the server's URL of that programme.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class Stb16CatchUpTest {

    @Rule
    public final OldBox oldBox = new OldBox();

    @Test
    public void theChosenProgrammePlaysItsUrl() throws Exception {
        // The device string differs from those of the other old-box tests. openCard signs in,
        // focuses this card and sends an OK key-up to it.
        oldBox.openCard("stb16-catch-up", R.id.main_card_view_catch_up);

        CatchUpListActivity list = Screens.next(CatchUpListActivity.class);
        View screen = list.getWindow().getDecorView();
        RecyclerView videos = list.findViewById(R.id.catch_up_video_list);
        Screens.waitUntil("the first channel's programmes", () -> Screens.shows(screen, "Tordanor News") && videos.getChildCount() > 0);

        // The first row is the chosen programme. Its name is read before the click so the play
        // screen can be matched to it.
        View programme = videos.getChildAt(0);
        String name = ((TextView) programme.findViewById(R.id.catch_up_video_item_name)).getText().toString();
        programme.performClick();

        CatchUpPlayActivity play = Screens.next(CatchUpPlayActivity.class);
        PlayerView player = Screens.viewOfType(play.getWindow().getDecorView(), PlayerView.class);
        Screens.waitUntil("the programme's URL and name", () -> Screens.playerUrl(player).contains("/hls/vod/catchup-301-")
                && Screens.text(play, R.id.catch_up_play_info_caption).endsWith(name));
    }
}
