package com.tordanor.android.stb.ui.tv;

import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.main.MainStbActivity;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** S7: the box's main menu TV item opens the TV screen, whose player gets the playback URL the server gave for the channel. */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class WatchTvStbTest {

    @Test
    public void theTvItemPlaysTheServersChannelUrl() throws Exception {
        // A device id of its own for this test, signed in with the default link code.
        MainStbActivity main = TvStb.signIn("stb-s7-watch");

        TVActivity tv = TvStb.open(main, MainMenuItem.TV);

        // The TV screen starts on the first channel, whose live URL ends in
        // /hls/live/101/index.m3u8.
        TvStb.waitUntilPlaying(tv, "/hls/live/101/index.m3u8");
    }
}
