package com.tordanor.android.stb16.ui;

import android.provider.Settings;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.GuestStbActivity;
import com.tordanor.android.stb16.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * An old box (Android 4.1, API 16, a TV screen) the server does not know starts on InitStb16Activity, lands on the
 * guest screen, signs in there with the link code and reaches the old boxes' main menu.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class Stb16SignInTest {

    @Rule
    public final OldBox oldBox = new OldBox();

    @Test
    public void unknownOldBoxSignsInWithTheLinkCodeAndReachesTheMainMenu() throws Exception {
        // The server knows a box by its ANDROID_ID. This id is not registered, so the start screen
        // goes on to the guest screen.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "stb16-sign-in");
        Screens.launch(InitStb16Activity.class);
        GuestStbActivity guest = Screens.next(GuestStbActivity.class);
        // The guest screen shows the server's answer, and it must say the device is not
        // registered.
        assertTrue(Screens.text(guest, R.id.guest_error_text), Screens.text(guest, R.id.guest_error_text).contains("not registered"));

        Screens.signInWithLinkCode(guest, "tordanor", "111111");

        // Only the intent for the old boxes' main menu is checked; that activity is not built.
        Screens.nextIntent(MainActivity.class);
    }
}
