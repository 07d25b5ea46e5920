/*
 * Drives the phone's start through the guest screen twice against the runner's shared server: once
 * signing in with the provider and its link code, once with a wrong password. Each test launches
 * InitMobileActivity, takes the GuestActivity it leads to and checks that screen's error text.
 */
package com.tordanor.android.mobile.ui;

import android.view.View;
import android.widget.EditText;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/**
 * A phone the server does not know lands on the guest screen with the server's message, signs in
 * there with the link code of its provider and reaches the main screen; a wrong password is refused.
 */
@RunWith(TordanorTestRunner.class)
public class PhoneSignInTest {

    @Test
    public void unknownPhoneSignsInWithTheLinkCodeAndReachesTheMainScreen() throws Exception {
        Screens.launch(InitMobileActivity.class);
        GuestActivity guest = Screens.next(GuestActivity.class);
        // The assertion message is the error text itself, so a failing run shows what the server
        // actually said.
        assertTrue(Screens.text(guest, R.id.guest_error_text), Screens.text(guest, R.id.guest_error_text).contains("not registered"));

        guest.findViewById(R.id.guest_pincode_button).performClick();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The link-code dialog's fields have no ids of their own here, so they are found by their
        // hint strings.
        Screens.<EditText>byText(form, R.string.stb_guest_provider_identifier_hint).setText("tordanor");
        Screens.<EditText>byText(form, R.string.stb_guest_link_code_hint).setText("111111");
        Screens.byText(form, android.R.string.ok).performClick();

        // Passes only if confirming the dialog starts MainActivityMobile.
        Screens.nextIntent(MainActivityMobile.class);
    }

    @Test
    public void wrongPasswordKeepsThePhoneOnTheGuestScreen() throws Exception {
        Screens.launch(InitMobileActivity.class);
        GuestActivity guest = Screens.next(GuestActivity.class);

        Screens.signInAsGuest(guest, "tordanor", "anna", "wrong");

        GuestActivity refused = Screens.next(GuestActivity.class);
        // The refusal must carry a message other than the unregistered one, which shows the server
        // checked and rejected the password rather than just not knowing the phone.
        assertTrue(Screens.text(refused, R.id.guest_error_text), !Screens.text(refused, R.id.guest_error_text).contains("not registered"));
    }
}
