package com.tordanor.android.mobile.ui.screensaver;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverActivity;
import com.tordanor.android.core.ui.common.screensaver.ScreenSaverWarningDialogActivity;
import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * J20: the main screen left untouched for the account's screen-saver time (anna: 30 s, from the server) warns that the
 * screen saver starts, and when the warning's countdown ends the screen saver covers the app.
 */
@RunWith(TordanorTestRunner.class)
public class ScreenSaverTest {

    @Test
    public void untouchedMainScreenStartsTheScreenSaver() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "screensaver-phone");
        Screens.launch(InitMobileActivity.class);
        GuestActivity guest = Screens.next(GuestActivity.class);
        guest.findViewById(R.id.guest_usrpsw_button).performClick();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.<EditText>byText(form, R.string.stb_guest_provider_identifier_hint).setText("tordanor");
        Screens.<EditText>byText(form, R.string.stb_guest_username_hint).setText("anna");
        Screens.<EditText>byText(form, R.string.stb_guest_password_hint).setText("anna-pass");
        Screens.byText(form, android.R.string.ok).performClick();
        Screens.next(MainActivityMobile.class);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Screens.next(ScreenSaverWarningDialogActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Screens.nextIntent(ScreenSaverActivity.class);
    }
}
