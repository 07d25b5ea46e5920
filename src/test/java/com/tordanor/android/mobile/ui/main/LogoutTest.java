package com.tordanor.android.mobile.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.InitMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J16: the drawer's exit button, once confirmed, logs out and brings the phone back to the init screen. */
@RunWith(TordanorTestRunner.class)
public class LogoutTest {

    @Test
    public void exitButtonLogsOutToTheInitScreen() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "logout-phone");
        Screens.launch(InitMobileActivity.class);
        GuestActivity guest = Screens.next(GuestActivity.class);
        guest.findViewById(R.id.guest_usrpsw_button).performClick();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.<EditText>byText(form, R.string.stb_guest_provider_identifier_hint).setText("tordanor");
        Screens.<EditText>byText(form, R.string.stb_guest_username_hint).setText("anna");
        Screens.<EditText>byText(form, R.string.stb_guest_password_hint).setText("anna-pass");
        Screens.byText(form, android.R.string.ok).performClick();
        MainActivityMobile main = Screens.next(MainActivityMobile.class);

        main.findViewById(R.id.mobile_exit_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Screens.nextIntent(InitMobileActivity.class);
    }
}
