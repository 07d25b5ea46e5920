package com.tordanor.android.mobile.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.GuestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** The drawer's exit button, once confirmed, logs out and brings the phone back to the init screen,
 * which lands on the guest screen: the server released the device. */
@RunWith(TordanorTestRunner.class)
public class LogoutTest {

    @Test
    public void exitButtonLogsOutToTheInitScreen() throws Exception {
        // The device id is used by this test alone, so the release checked at the end concerns
        // this device only.
        MainActivityMobile main = Screens.signInOnPhone("logout-phone", "tordanor", "anna", "anna-pass");

        // The exit button only asks for confirmation. The logout happens on the dialog's positive
        // button, so the test presses both.
        main.findViewById(R.id.mobile_exit_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        GuestActivity guest = Screens.next(GuestActivity.class);   // the init screen again: the device was released
        // The message is the screen's own text, so a failure shows what the guest screen said.
        assertTrue(Screens.text(guest, R.id.guest_error_text), Screens.text(guest, R.id.guest_error_text).contains("not registered"));
    }
}
