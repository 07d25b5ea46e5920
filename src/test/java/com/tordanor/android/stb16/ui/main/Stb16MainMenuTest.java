package com.tordanor.android.stb16.ui.main;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.stb16.ui.InitStb16Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * T5: once an old box (API 16) is signed in (its start restarted with the link code the guest screen took),
 * the main menu shows the cards of the account's modules: anna's account has all of them.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class Stb16MainMenuTest {

    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void theMainMenuShowsTheCardsOfTheAccountsModules() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "stb16-t5");
        Intent init = new Intent(RuntimeEnvironment.getApplication(), InitStb16Activity.class)
                .putExtra(LogInUtil.KEY_ENTERED_AUTH_LINK_CODE, "111111")
                .putExtra(LogInUtil.KEY_ENTERED_PROVIDER_IDENTIFIER, "tordanor");
        Robolectric.buildActivity(InitStb16Activity.class, init).setup();

        MainActivity main = Screens.next(MainActivity.class);

        View screen = main.getWindow().getDecorView();
        for (int card : new int[]{R.string.stb16_main_tv, R.string.stb16_main_vod, R.string.stb16_main_catch_up, R.string.stb16_main_radio,
                R.string.stb16_main_epg, R.string.stb16_main_account_info, R.string.stb16_main_device_info, R.string.stb16_main_settings}) {
            Screens.byText(screen, card);
        }
    }
}
