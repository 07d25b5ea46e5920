package com.tordanor.android.stb16.ui.tv;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.OldBox;
import com.tordanor.android.stb16.ui.common.pincode.PinCodeLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a signed-in old box (API 16), OK on the TV card opens the TV screen, which plays the server's URL of the
 * first channel; the channel number typed with the digit keys switches to that channel and its URL. The locked
 * channel 2 (Cinema One) asks for the PIN: a wrong PIN is refused with a message and the channel does not play; the
 * account's PIN (anna's 1234) plays the server's URL for it. Native graphics: the PIN entry sizes its digit fields
 * from the font's metrics, which Robolectric's legacy graphics gives as 0 (fields of 0x0 take no focus).
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Stb16WatchTvTest {

    @Rule
    public final OldBox oldBox = new OldBox();

    @Test
    public void theTvCardPlaysTheChannelAndTheTypedNumberSwitchesItTheLockedOneWithThePin() throws Exception {
        oldBox.openCard("stb16-tv", R.id.main_card_view_tv);

        TVActivity tv = Screens.next(TVActivity.class);
        PlayerView player = Screens.viewOfType(tv.getWindow().getDecorView(), PlayerView.class);
        Screens.waitUntil("the first channel's URL", () -> Screens.playerUrl(player).endsWith("/hls/live/101/index.m3u8"));

        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        type(tv, "3");
        // In its paused mode, Robolectric's main looper runs delayed tasks only when its clock is
        // moved. This runs the tasks the screen posted up to 3 s ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View screen = tv.getWindow().getDecorView();
        Screens.waitUntil("channel 3's URL and name", () -> Screens.playerUrl(player).endsWith("/hls/live/103/index.m3u8") && Screens.shows(screen, "Kids Planet"));

        type(tv, "2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The view is looked up once, and the wait then polls that same view's visibility.
        View pin = Screens.viewOfType(screen, PinCodeLayout.class);
        Screens.waitUntil("the PIN entry", () -> pin.getVisibility() == View.VISIBLE);

        type(tv, "0000");
        TextView wrongPin = pin.findViewById(R.id.pin_code_incorrect_password_tv);
        Screens.waitUntil("the wrong PIN message", () -> wrongPin.getVisibility() == View.VISIBLE);
        // A visible message could still have a text size of 0. This check requires a real size as
        // well.
        assertTrue("a readable message", wrongPin.getTextSize() > 0);
        // The failure message is the player's URL, so a failure shows what is playing instead.
        assertFalse(Screens.playerUrl(player), Screens.playerUrl(player).endsWith("/hls/live/102/index.m3u8"));

        type(tv, "1234");
        Screens.waitUntil("Cinema One's URL", () -> Screens.playerUrl(player).endsWith("/hls/live/102/index.m3u8"));
        // After the right PIN the entry must be GONE, not merely INVISIBLE.
        assertEquals(View.GONE, pin.getVisibility());
    }

    /**
     * Sends each digit as a key-down then key-up pair. Only the characters 0-9 map to digit keys;
     * any other character gives an unrelated key code.
     */
    private static void type(TVActivity tv, String digits) throws Exception {
        for (char digit : digits.toCharArray()) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so '3' gives KEYCODE_0 + 3, which is
            // KEYCODE_3.
            tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (digit - '0')));
            tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + (digit - '0')));
            Screens.idle();
        }
    }
}
