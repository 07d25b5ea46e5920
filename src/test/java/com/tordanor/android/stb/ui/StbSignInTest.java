package com.tordanor.android.stb.ui;

import android.app.Activity;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.main.MainStbActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * S1/S2: a TV box (a TV screen, 960x540dp) the server does not know starts on InitStbActivity, lands on the guest screen with the
 * server's message, signs in there with the link code and reaches the main menu.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class StbSignInTest {

    @Test
    public void unknownBoxSignsInWithTheLinkCodeAndReachesTheMainMenu() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "stb-s1");
        Screens.launch(InitStbActivity.class);
        GuestStbActivity guest = Screens.next(GuestStbActivity.class);
        assertTrue(Screens.text(guest, R.id.guest_error_text), Screens.text(guest, R.id.guest_error_text).contains("not registered"));

        pressOk(guest, guest.findViewById(R.id.guest_pin_btn));
        View form = guest.findViewById(R.id.guest_input);
        Screens.<EditText>byText(form, R.string.stb_guest_provider_identifier_hint).setText("tordanor");
        Screens.<EditText>byText(form, R.string.stb_guest_link_code_hint).setText("111111");
        pressOk(guest, Screens.byText(form, R.string.stb_guest_submit));

        Screens.nextIntent(MainStbActivity.class);
    }

    /** The remote's OK on the view the user moved the focus to. */
    private static void pressOk(Activity activity, View view) throws InterruptedException {
        Screens.idle();
        assertTrue(view.requestFocusFromTouch());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }
}
