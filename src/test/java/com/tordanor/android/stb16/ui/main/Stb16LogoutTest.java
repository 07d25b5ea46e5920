package com.tordanor.android.stb16.ui.main;

import android.os.Build;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.InitStb16Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * T13: on a signed-in old box (API 16), the settings drop-down's logout, once confirmed, logs out and restarts the box's start screen.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class Stb16LogoutTest {

    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void logoutRestartsTheStartScreen() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        Screens.startBoxWithLinkCode(InitStb16Activity.class, "stb16-t13", "111111", "tordanor");
        MainActivity main = Screens.next(MainActivity.class);

        main.findViewById(R.id.main_menu_item_account_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Screens.nextIntent(InitStb16Activity.class);
    }
}
