/*
 * Two tests each sign the API 16 box in with their own device string. Each opens the info screen
 * through a different main-menu item and checks its contents. Account info needs the holder's name
 * and number. Device info needs the model label and Build.MODEL.
 */
package com.tordanor.android.stb16.ui.main.info;

import android.os.Build;
import android.view.View;

import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.OldBox;
import com.tordanor.android.stb16.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * On a signed-in old box (API 16), the settings drop-down's account info opens the info screen with the account's values,
 * and its device info with the device as the server registered it.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class Stb16AccountInfoTest {

    @Rule
    public final OldBox oldBox = new OldBox();

    @Test
    public void accountInfoShowsTheAccountsValues() throws Exception {
        MainActivity main = oldBox.signIn("stb16-account-info");
        main.findViewById(R.id.main_menu_item_account_info).performClick();

        MainInfoActivity info = Screens.next(MainInfoActivity.class);
        View screen = info.getWindow().getDecorView();
        // Both values must be on screen at the same time for the condition to hold.
        Screens.waitUntil("the account's values", () -> Screens.shows(screen, "Anna Berg") && Screens.shows(screen, "100001"));
    }

    @Test
    public void deviceInfoShowsTheDeviceAsTheServerRegisteredIt() throws Exception {
        MainActivity main = oldBox.signIn("stb16-device-info");
        main.findViewById(R.id.main_menu_item_device_info).performClick();

        MainInfoActivity info = Screens.next(MainInfoActivity.class);
        View screen = info.getWindow().getDecorView();
        // The absence of the account holder's name is what separates the device view from the
        // account view, since both open MainInfoActivity.
        Screens.waitUntil("the device's values", () -> Screens.shows(screen, info.getString(R.string.main_info_device_device_model))
                && Screens.shows(screen, Build.MODEL) && !Screens.shows(screen, "Anna Berg"));
    }
}
