package com.tordanor.android.mobile.ui;

import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * An account with terms to accept signs in on the guest screen (a wrong security code is asked again), reads the terms, accepts them and goes on
 * to the main screen.
 */
@RunWith(TordanorTestRunner.class)
public class TermsOfAcceptanceTest {

    @Test
    public void termsAreShownAfterSignInAndAcceptingThemLeadsToTheMainScreen() throws Exception {
        // a phone of its own: the server remembers the phones other tests registered
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "terms-phone");
        // The launch comes after the id is set, so the server sees "terms-phone" as a new device
        // of ben's account.
        Screens.launch(InitMobileActivity.class);
        GuestActivity guest = Screens.next(GuestActivity.class);
        Screens.signInAsGuest(guest, "tordanor", "ben", "ben-pass");
        Screens.next(GuestActivity.class);   // a new device of ben's account: his security code
        View securityCode = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // "1111" is the wrong code. The dialog must come back with the warning before the right
        // one is typed.
        Screens.<EditText>byText(securityCode, R.string.stb_guest_security_code_hint).setText("1111");
        Screens.byText(securityCode, android.R.string.ok).performClick();
        Screens.next(GuestActivity.class);   // a wrong one: asked again, with the warning
        securityCode = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Finding the warning here checks the second dialog, not the first.
        Screens.byText(securityCode, R.string.mob_guest_wrong_security_code_please_try_again);
        Screens.<EditText>byText(securityCode, R.string.stb_guest_security_code_hint).setText("5555");
        Screens.byText(securityCode, android.R.string.ok).performClick();

        // The terms screen comes only once the security code has been accepted.
        ToAMobActivity terms = Screens.next(ToAMobActivity.class);
        View content = terms.getWindow().getDecorView();
        Screens.byText(content, "Terms of service");
        Screens.byText(content, "Accept").performClick();

        Screens.nextIntent(MainActivityMobile.class);
    }
}
