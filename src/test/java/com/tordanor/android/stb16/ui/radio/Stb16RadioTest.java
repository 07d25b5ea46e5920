/*
 * Opens the radio card on a signed-in API 16 box and waits for two stations in the list. It then
 * chooses one and checks both the player's URL and the now-playing name.
 */
package com.tordanor.android.stb16.ui.radio;

import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.OldBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** On a signed-in old box (API 16), OK on the radio card lists the server's radio stations; choosing one plays its URL. */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class Stb16RadioTest {

    @Rule
    public final OldBox oldBox = new OldBox();

    @Test
    public void theRadioCardListsTheStationsAndPlaysTheChosenOne() throws Exception {
        oldBox.openCard("stb16-radio", R.id.main_card_view_radio);

        RadioActivity radio = Screens.next(RadioActivity.class);
        View screen = radio.getWindow().getDecorView();
        Screens.waitUntil("the radio stations", () -> Screens.shows(screen, "Jazz FM") && Screens.shows(screen, "Talk 24"));

        // Screens.itemOf is applied to the view whose text is the station name. The click goes to
        // its result rather than to that text view itself.
        Screens.itemOf(Screens.byText(screen, "Talk 24")).performClick();

        PlayerView player = Screens.viewOfType(screen, PlayerView.class);
        Screens.waitUntil("the station's URL", () -> Screens.playerUrl(player).endsWith("/hls/live/202/index.m3u8"));
        // This is read only after the URL condition, so the label is checked once the player holds
        // the chosen station's URL.
        assertEquals("Talk 24", Screens.text(radio, R.id.radio_playing_name));
    }
}
