package com.tordanor.android.stb16.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb.ui.GuestStbActivity;
import com.tordanor.android.stb16.ui.OldBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertTrue;

/**
 * On a signed-in old box (API 16), the settings drop-down's logout, once confirmed, logs out and restarts the box's start screen,
 * which lands on the guest screen: the server released the device.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class Stb16LogoutTest {

    @Rule
    public final OldBox oldBox = new OldBox();

    @Test
    public void logoutRestartsTheStartScreen() throws Exception {
        MainActivity main = oldBox.signIn("stb16-logout");

        // Logout opens a confirmation dialog, and its positive button confirms.
        main.findViewById(R.id.main_menu_item_account_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        GuestStbActivity guest = Screens.next(GuestStbActivity.class);   // the start again: the device was released
        // After logout the server no longer knows the device, and its message says so.
        assertTrue(Screens.text(guest, R.id.guest_error_text), Screens.text(guest, R.id.guest_error_text).contains("not registered"));
    }
}
