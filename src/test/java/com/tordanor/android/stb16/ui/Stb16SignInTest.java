package com.tordanor.android.stb16.ui;

import android.os.Build;
import android.provider.Settings;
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
 * T1: an old box (Android 4.1, API 16) the server does not know starts on InitStb16Activity, lands on the
 * guest screen, signs in there with the link code and reaches the old boxes' main menu.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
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

        guest.findViewById(R.id.guest_pin_btn).performClick();
        View form = guest.findViewById(R.id.guest_input);
        Screens.<EditText>byText(form, R.string.stb_guest_provider_identifier_hint).setText("tordanor");
        Screens.<EditText>byText(form, R.string.stb_guest_link_code_hint).setText("111111");
        Screens.byText(form, R.string.stb_guest_submit).performClick();

        Screens.nextIntent(MainActivity.class);
    }
}
