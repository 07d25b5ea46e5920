package com.tordanor.android.stb.ui;

import android.provider.Settings;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.main.MainStbActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * S1/S2: a TV box (a TV screen, 960x540dp) the server does not know starts on InitStbActivity, lands on the guest screen with the
 * server's message; an empty link code is refused as empty; it signs in there with the link code and reaches the main menu.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class StbSignInTest {

    @Test
    public void unknownBoxSignsInWithTheLinkCodeAndReachesTheMainMenu() throws Exception {
        // A device id that no other test uses, so the server does not know this box.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "stb-s1");
        Screens.launch(InitStbActivity.class);
        GuestStbActivity guest = Screens.next(GuestStbActivity.class);
        assertTrue(Screens.text(guest, R.id.guest_error_text), Screens.text(guest, R.id.guest_error_text).contains("not registered"));

        // The empty code is sent on purpose; the guest screen comes back with the field's error.
        Screens.signInWithLinkCode(guest, "tordanor", "");
        guest = Screens.next(GuestStbActivity.class);
        assertEquals("The code is empty", Screens.text(guest, R.id.guest_input_error_tv));

        // With a code the sign-in goes through. Only the started intent for the main menu is
        // checked.
        Screens.signInWithLinkCode(guest, "tordanor", "111111");

        Screens.nextIntent(MainStbActivity.class);
    }
}
