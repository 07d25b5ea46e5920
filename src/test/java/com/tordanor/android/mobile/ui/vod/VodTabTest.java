package com.tordanor.android.mobile.ui.vod;

import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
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

/**
 * J5: on the main screen the VOD tab lists the server's VOD categories and the VODs of the chosen category.
 */
@RunWith(TordanorTestRunner.class)
public class VodTabTest {

    @Test
    public void vodTabListsTheVodsOfTheChosenCategory() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "vod-tab-phone");
        Screens.launch(InitMobileActivity.class);
        GuestActivity guest = Screens.next(GuestActivity.class);
        guest.findViewById(R.id.guest_usrpsw_button).performClick();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.<EditText>byText(form, R.string.stb_guest_provider_identifier_hint).setText("tordanor");
        Screens.<EditText>byText(form, R.string.stb_guest_username_hint).setText("anna");
        Screens.<EditText>byText(form, R.string.stb_guest_password_hint).setText("anna-pass");
        Screens.byText(form, android.R.string.ok).performClick();
        MainActivityMobile main = Screens.next(MainActivityMobile.class);
        View screen = main.getWindow().getDecorView();

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.vod_item_id);
        Screens.waitUntil("the VODs of the first category", () -> Screens.shows(screen, "The Long Road"));

        main.findViewById(R.id.main_drop_down_control).performClick();
        Screens.waitUntil("the VOD categories", () -> Screens.shows(screen, "Documentaries"));
        Screens.byText(screen, "Documentaries").performClick();
        Screens.waitUntil("the VODs of Documentaries", () -> Screens.shows(screen, "Deep Blue") && !Screens.shows(screen, "The Long Road"));
    }
}
