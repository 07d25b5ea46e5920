package com.tordanor.android.stb16.ui.tv;

import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.InitStb16Activity;
import com.tordanor.android.stb16.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * T6: on a signed-in old box (API 16), OK on the TV card opens the TV screen, which plays the server's URL of the
 * first channel; the channel number typed with the digit keys switches to that channel and its URL.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class Stb16WatchTvTest {

    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void theTvCardPlaysTheChannelAndTheTypedNumberSwitchesIt() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        Screens.startBoxWithLinkCode(InitStb16Activity.class, "stb16-t6", "111111", "tordanor");
        MainActivity main = Screens.next(MainActivity.class);

        View card = main.findViewById(R.id.main_card_view_tv);
        card.requestFocus();
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));

        TVActivity tv = Screens.next(TVActivity.class);
        PlayerView player = Screens.viewOfType(tv.getWindow().getDecorView(), PlayerView.class);
        Screens.waitUntil("the first channel's URL", () -> playing(player, "/hls/live/101/index.m3u8"));

        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        View screen = tv.getWindow().getDecorView();
        Screens.waitUntil("channel 3's URL and name", () -> playing(player, "/hls/live/103/index.m3u8") && Screens.shows(screen, "Kids Planet"));
    }

    private static boolean playing(PlayerView player, String urlEnd) {
        return player.getPlayer() != null && player.getPlayer().getCurrentMediaItem() != null
                && player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString().endsWith(urlEnd);
    }
}
