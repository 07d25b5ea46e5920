package com.tordanor.android.stb.ui.tv;

import android.view.KeyEvent;
import android.view.View;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * S7: the locked channel (Cinema One, next after Tordanor News) asks for the PIN on the TV screen, also after a live
 * rewind and back to live: a wrong PIN is refused and the channel does not play; the account's PIN (anna's 1234) plays
 * the server's URL for it.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class LockedChannelStbTest {

    @Test
    public void theLockedChannelPlaysOnlyWithTheAccountsPin() throws Exception {
        TVActivity tv = TvStb.open(TvStb.signIn("stb-s7-pin"), MainMenuItem.TV);
        // Waits for the first channel, 101, before any key is pressed.
        TvStb.waitUntilPlaying(tv, "/hls/live/101/index.m3u8");

        // Rewind leaves live and the TV key returns to it, so the PIN check below runs after a
        // rewind.
        TvStb.press(tv, KeyEvent.KEYCODE_MEDIA_REWIND);
        TvStb.press(tv, KeyEvent.KEYCODE_TV);
        TvStb.press(tv, KeyEvent.KEYCODE_BACK);
        // Typing 1 and OK tunes channel 101 by number, so the CHANNEL_UP below goes from 101 to
        // the locked 102.
        type(tv, "1");
        TvStb.press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        TvStb.waitUntilPlaying(tv, "/hls/live/101/index.m3u8");
        TvStb.press(tv, KeyEvent.KEYCODE_CHANNEL_UP);
        View pin = tv.findViewById(R.id.tv_pin_code);
        Screens.waitUntil("the PIN entry", () -> pin.getVisibility() == View.VISIBLE);

        // After a wrong PIN, the entry must stay shown and 102 must not play.
        type(tv, "0000");
        Screens.waitUntil("the wrong PIN message", () -> tv.findViewById(R.id.pin_code_incorrect_password_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, pin.getVisibility());
        String playing = TvStb.playing(tv);
        // Only checks that 102 is not playing; the player may hold another URL or "".
        assertFalse(playing, playing.endsWith("/hls/live/102/index.m3u8"));

        type(tv, "1234");
        TvStb.waitUntilPlaying(tv, "/hls/live/102/index.m3u8");
        assertEquals(View.GONE, pin.getVisibility());
    }

    /**
     * KEYCODE_0 to KEYCODE_9 are consecutive, so '4' becomes KEYCODE_0 + 4. Callers pass only
     * digits.
     */
    private static void type(TVActivity tv, String digits) throws Exception {
        for (char digit : digits.toCharArray()) {
            TvStb.press(tv, KeyEvent.KEYCODE_0 + (digit - '0'));
        }
    }
}
