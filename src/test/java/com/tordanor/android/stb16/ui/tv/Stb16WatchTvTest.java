package com.tordanor.android.stb16.ui.tv;

import android.os.Looper;
import android.view.KeyEvent;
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

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * T6: on a signed-in old box (API 16), OK on the TV card opens the TV screen, which plays the server's URL of the
 * first channel; the channel number typed with the digit keys switches to that channel and its URL.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class Stb16WatchTvTest {

    @Rule
    public final OldBox oldBox = new OldBox();

    @Test
    public void theTvCardPlaysTheChannelAndTheTypedNumberSwitchesIt() throws Exception {
        oldBox.openCard("stb16-t6", R.id.main_card_view_tv);

        TVActivity tv = Screens.next(TVActivity.class);
        PlayerView player = Screens.viewOfType(tv.getWindow().getDecorView(), PlayerView.class);
        Screens.waitUntil("the first channel's URL", () -> Screens.playerUrl(player).endsWith("/hls/live/101/index.m3u8"));

        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View screen = tv.getWindow().getDecorView();
        Screens.waitUntil("channel 3's URL and name", () -> Screens.playerUrl(player).endsWith("/hls/live/103/index.m3u8") && Screens.shows(screen, "Kids Planet"));
    }
}
