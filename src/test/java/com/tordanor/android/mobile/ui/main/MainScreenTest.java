package com.tordanor.android.mobile.ui.main;

import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * J2: the main screen of an account with fewer packages (carla of northwind: no VOD, no EPG) shows only its tabs,
 * opens on its start page (catch-up) and the drawer shows the account's info from the server.
 */
@RunWith(TordanorTestRunner.class)
public class MainScreenTest {

    @Test
    public void tabsStartPageAndDrawerFollowTheAccount() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "main-screen-phone");
        Screens.launch(InitMobileActivity.class);
        GuestActivity guest = Screens.next(GuestActivity.class);
        guest.findViewById(R.id.guest_usrpsw_button).performClick();
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.<EditText>byText(form, R.string.stb_guest_provider_identifier_hint).setText("northwind");
        Screens.<EditText>byText(form, R.string.stb_guest_username_hint).setText("carla");
        Screens.<EditText>byText(form, R.string.stb_guest_password_hint).setText("carla-pass");
        Screens.byText(form, android.R.string.ok).performClick();
        MainActivityMobile main = Screens.next(MainActivityMobile.class);

        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        Screens.byText(tabs, "TV");
        Screens.byText(tabs, "Catch-up");
        Screens.byText(tabs, "Library");
        assertFalse(Screens.shows(tabs, "VOD"));
        assertFalse(Screens.shows(tabs, "EPG"));
        Screens.waitUntil("the drawer's account info", () -> "Carla Diaz".equals(Screens.text(main, R.id.main_nd_info_user_id)));
        assertEquals("200001", Screens.text(main, R.id.main_nd_info_account_id));
        assertEquals("Northwind Sports", Screens.text(main, R.id.main_nd_info_package));
        Screens.waitUntil("the start page", () -> tabs.getSelectedItemId() == R.string.catch_up_item_id);
    }
}
