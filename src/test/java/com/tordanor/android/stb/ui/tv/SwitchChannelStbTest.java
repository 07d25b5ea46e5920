package com.tordanor.android.stb.ui.tv;

import android.view.KeyEvent;

import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * S7: on the TV screen the remote's channel down and up keys go to the previous and next channel (round the list:
 * below channel 1 is the last, 4), and a typed channel number (3, confirmed with OK) switches to that channel; each plays the server's URL.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class SwitchChannelStbTest {

    @Test
    public void channelKeysAndATypedNumberSwitchChannels() throws Exception {
        TVActivity tv = TvStb.open(TvStb.signIn("stb-s7-switch"), MainMenuItem.TV);
        TvStb.waitUntilPlaying(tv, "/hls/live/101/index.m3u8");

        // Channel down from the first channel wraps round to the last, 104.
        TvStb.press(tv, KeyEvent.KEYCODE_CHANNEL_DOWN);
        TvStb.waitUntilPlaying(tv, "/hls/live/104/index.m3u8");

        // Channel up from the last wraps back to the first, 101.
        TvStb.press(tv, KeyEvent.KEYCODE_CHANNEL_UP);
        TvStb.waitUntilPlaying(tv, "/hls/live/101/index.m3u8");

        // The digit 3 is confirmed with OK and switches to the third channel, 103.
        TvStb.press(tv, KeyEvent.KEYCODE_3);
        TvStb.press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        TvStb.waitUntilPlaying(tv, "/hls/live/103/index.m3u8");
    }
}
