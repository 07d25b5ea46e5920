package com.tordanor.android.stb16.ui.main;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.InitStb16Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "stb16-t13");
        Intent init = new Intent(RuntimeEnvironment.getApplication(), InitStb16Activity.class)
                .putExtra(LogInUtil.KEY_ENTERED_AUTH_LINK_CODE, "111111")
                .putExtra(LogInUtil.KEY_ENTERED_PROVIDER_IDENTIFIER, "tordanor");
        Robolectric.buildActivity(InitStb16Activity.class, init).setup();
        MainActivity main = Screens.next(MainActivity.class);

        main.findViewById(R.id.main_menu_item_account_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Screens.nextIntent(InitStb16Activity.class);
    }
}
