package com.tordanor.android.mobile.ui.screensaver;

import android.os.Looper;

import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverActivity;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverWarningDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen left untouched for the account's screen-saver time (anna: 30 s, from the server) warns that the
 * screen saver starts, and when the warning's countdown ends the screen saver covers the app.
 */
@RunWith(TordanorTestRunner.class)
public class ScreenSaverTest {

    @Test
    public void untouchedMainScreenStartsTheScreenSaver() throws Exception {
        Screens.signInOnPhone("screensaver-phone", "tordanor", "anna", "anna-pass");

        // Idles the main looper for the account's 30 s of screen-saver time. With less idle time
        // the warning is not shown yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Screens.next(ScreenSaverWarningDialogActivity.class);
        // Another 30 s lets the warning's countdown run out, and only then is the screen saver
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Screens.nextIntent(ScreenSaverActivity.class);
    }
}
