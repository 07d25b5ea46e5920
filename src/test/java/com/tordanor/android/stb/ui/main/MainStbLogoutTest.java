package com.tordanor.android.stb.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.GuestStbActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertTrue;

/**
 * S6 log out: on the main menu's settings page the box's user logs out and confirms; the box starts again and lands on
 * the guest screen, as the server released the box.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class MainStbLogoutTest {

    @Test
    public void logoutLandsOnTheGuestScreen() throws Exception {
        MainStbActivity main = StbRemote.startMainMenu("stb-s6-logout").get();
        // Six RIGHT presses go from the first item to settings, the seventh item, in the order
        // MainStbPagesTest walks.
        for (int i = 0; i < 6; i++) {
            StbRemote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // UP enters the settings page at the subtitle button. The logout button is then reached by
        // moving down from there.
        StbRemote.moveFocusTo(main, KeyEvent.KEYCODE_DPAD_UP, main.findViewById(R.id.stb_settings_subtitle_btn));
        StbRemote.moveFocusTo(main, KeyEvent.KEYCODE_DPAD_DOWN, main.findViewById(R.id.stb_settings_logout_btn));
        StbRemote.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        GuestStbActivity guest = Screens.next(GuestStbActivity.class);
        // The error text is also the assertion's message, so a failure shows what the guest screen
        // said.
        assertTrue(Screens.text(guest, R.id.guest_error_text), Screens.text(guest, R.id.guest_error_text).contains("not registered"));
    }
}
