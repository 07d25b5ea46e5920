package com.tordanor.android.stb16.ui;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.tordanor.android.Screens;
import com.tordanor.android.stb16.ui.main.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The old box (API 16) as its user drives it; as the rule of the old box's tests, each test runs with SDK_INT 16
 * and gives the SDK back after it.
 */
public final class OldBox extends ExternalResource {

    /**
     * The SDK level in effect when the rule is created; it is put back after each test.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Override
    protected void before() {
        // SDK_INT reads 16 during the test, so code that checks the running version takes its API
        // 16 path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
    }

    @Override
    protected void after() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Signs the old box of this ANDROID_ID in through its start with anna's link code: its main menu. */
    public MainActivity signIn(String device) throws Exception {
        Screens.startBoxWithLinkCode(InitStb16Activity.class, device, "111111", "tordanor");
        return Screens.next(MainActivity.class);
    }

    /** Signs the old box in through its start and presses OK on the main menu's card. */
    public void openCard(String device, int card) throws Exception {
        View view = signIn(device).findViewById(card);
        // Focuses the card, then sends only the ACTION_UP of DPAD_CENTER straight to it, with no
        // down event.
        view.requestFocus();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }
}
