package com.tordanor.android.mobile.ui.tv;

import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.GuestActivity;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J3: after sign-in the main screen's TV tab lists the server's channels. */
@RunWith(TordanorTestRunner.class)
public class TVTabTest {

    @Test
    public void tvTabListsTheServersChannels() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "tv-tab-phone");
        Screens.launch(InitMobileActivity.class);
        GuestActivity guest = Screens.next(GuestActivity.class);
        guest.findViewById(R.id.guest_usrpsw_button).performClick();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.<EditText>byText(form, R.string.stb_guest_provider_identifier_hint).setText("tordanor");
        Screens.<EditText>byText(form, R.string.stb_guest_username_hint).setText("anna");
        Screens.<EditText>byText(form, R.string.stb_guest_password_hint).setText("anna-pass");
        Screens.byText(form, android.R.string.ok).performClick();
        MainActivityMobile main = Screens.next(MainActivityMobile.class);

        View content = main.getWindow().getDecorView();
        Screens.waitUntil("the TV tab's channels", () -> Screens.shows(content, "Tordanor News"));
    }
}
