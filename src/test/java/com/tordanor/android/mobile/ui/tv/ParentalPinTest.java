/*
 * One test opens "Cinema One" from the TV tab, waits for its lock button and submits a PIN twice
 * through enterPin. After "0000" the incorrect-PIN message must show and the player must have no
 * media; after "1234" the player's URL must end with channel 102's live playlist. The same play
 * activity and player view serve both attempts, so the second PIN is entered after the first was
 * refused.
 */
package com.tordanor.android.mobile.ui.tv;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.ui.tv.play.TVPlayActivityMobile;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** The locked channel asks for the PIN: a wrong PIN is refused, the account's PIN lets its playback URL through to the player. */
@RunWith(TordanorTestRunner.class)
public class ParentalPinTest {

    @Test
    public void lockedChannelPlaysOnlyWithTheAccountsPin() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("parental-pin-phone", "tordanor", "anna", "anna-pass");

        View content = main.getWindow().getDecorView();
        // "Tordanor News" is waited for as the sign that the channel list has loaded before
        // "Cinema One" is looked up.
        Screens.waitUntil("the TV tab's channels", () -> Screens.shows(content, "Tordanor News"));
        Screens.itemOf(Screens.byText(content, "Cinema One")).performClick();

        TVPlayActivityMobile play = Screens.next(TVPlayActivityMobile.class);
        PlayerView playerView = Screens.viewOfType(play.getWindow().getDecorView(), PlayerView.class);
        // enterPin clicks this button, so it has to be visible first.
        Screens.waitUntil("the lock button", () -> play.findViewById(R.id.media_player_locked_btn).getVisibility() == View.VISIBLE);
        enterPin(play, "0000");
        Screens.waitUntil("the incorrect PIN message", () -> play.findViewById(R.id.pin_code_incorrect_password_tv).getVisibility() == View.VISIBLE);
        // Either no player at all or a player without a current item counts as nothing played.
        assertTrue(playerView.getPlayer() == null || playerView.getPlayer().getCurrentMediaItem() == null);

        enterPin(play, "1234");
        Screens.waitUntil("the player's media", () -> playerView.getPlayer() != null && playerView.getPlayer().getCurrentMediaItem() != null);
        String url = Screens.playerUrl(playerView);
        assertTrue(url, url.endsWith("/hls/live/102/index.m3u8"));
    }

    /**
     * Clicks the lock button, takes the latest dialog, writes the PIN into its pin_code field and
     * presses the positive button, then idles so the caller's checks run after the answer is
     * handled.
     */
    private static void enterPin(TVPlayActivityMobile play, String pin) throws Exception {
        play.findViewById(R.id.media_player_locked_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.pin_code)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }
}
