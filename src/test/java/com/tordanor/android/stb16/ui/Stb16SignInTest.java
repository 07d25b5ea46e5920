package com.tordanor.android.stb16.ui;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.GuestStbActivity;
import com.tordanor.android.stb16.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;

/**
 * T1: an old box (Android 4.1, API 16, a TV screen) the server does not know starts on InitStb16Activity, lands on the
 * guest screen, signs in there with the link code and reaches the old boxes' main menu.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class Stb16SignInTest {

    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void unknownOldBoxSignsInWithTheLinkCodeAndReachesTheMainMenu() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "stb16-t1");
        Screens.launch(InitStb16Activity.class);
        GuestStbActivity guest = Screens.next(GuestStbActivity.class);
        assertTrue(Screens.text(guest, R.id.guest_error_text), Screens.text(guest, R.id.guest_error_text).contains("not registered"));

        pressOk(guest, guest.findViewById(R.id.guest_pin_btn));
        View form = guest.findViewById(R.id.guest_input);
        Screens.<EditText>byText(form, R.string.stb_guest_provider_identifier_hint).setText("tordanor");
        Screens.<EditText>byText(form, R.string.stb_guest_link_code_hint).setText("111111");
        pressOk(guest, Screens.byText(form, R.string.stb_guest_submit));

        Screens.nextIntent(MainActivity.class);
    }

    /** The remote's OK on the view the user moved the focus to. */
    private static void pressOk(Activity activity, View view) throws InterruptedException {
        Screens.idle();
        assertTrue(view.requestFocusFromTouch());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }
}
