package com.tordanor.android.mobile.ui;

import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.announcement.MobAnnounceActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J12: the main screen's first answers carry X-Announcement while anna's account has announcements not yet read;
 * the app fetches them and shows them on the announcements screen, with the account's tokens filled in.
 */
@RunWith(TordanorTestRunner.class)
public class AnnouncementsTest {

    @Test
    public void announcementsOfTheAccountAreShownAfterSignIn() throws Exception {
        // a phone of its own: the server remembers the phones other tests registered
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "announcements-phone");
        Screens.launch(InitMobileActivity.class);
        GuestActivity guest = Screens.next(GuestActivity.class);
        guest.findViewById(R.id.guest_usrpsw_button).performClick();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.<EditText>byText(form, R.string.stb_guest_provider_identifier_hint).setText("tordanor");
        Screens.<EditText>byText(form, R.string.stb_guest_username_hint).setText("anna");
        Screens.<EditText>byText(form, R.string.stb_guest_password_hint).setText("anna-pass");
        Screens.byText(form, android.R.string.ok).performClick();
        Screens.next(MainActivityMobile.class);

        MobAnnounceActivity announcements = Screens.next(MobAnnounceActivity.class);
        View content = announcements.getWindow().getDecorView();
        Screens.byText(content, "Hello Anna Berg, the service will be down for maintenance on Sunday from 02:00 to 04:00 UTC.");
        Screens.byText(content, "New channel");
    }
}
