package com.tordanor.android.stb16.ui;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.tordanor.android.Screens;
import com.tordanor.android.stb16.ui.main.MainActivity;

import org.robolectric.util.ReflectionHelpers;

/** The old box (API 16) as its user drives it. */
public final class OldBox {

    private OldBox() {
    }

    /** Signs the old box in through its start and presses OK on the main menu's card. */
    public static void openCard(String device, int card) throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        Screens.startBoxWithLinkCode(InitStb16Activity.class, device, "111111", "tordanor");
        MainActivity main = Screens.next(MainActivity.class);
        View view = main.findViewById(card);
        view.requestFocus();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }
}
