package com.tordanor.android.stb16.ui.main;

import android.os.Build;
import android.view.View;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb16.ui.InitStb16Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        Screens.startBoxWithLinkCode(InitStb16Activity.class, "stb16-t5", "111111", "tordanor");

        MainActivity main = Screens.next(MainActivity.class);

        View screen = main.getWindow().getDecorView();
        for (int card : new int[]{R.string.stb16_main_tv, R.string.stb16_main_vod, R.string.stb16_main_catch_up, R.string.stb16_main_radio,
                R.string.stb16_main_epg, R.string.stb16_main_account_info, R.string.stb16_main_device_info, R.string.stb16_main_settings}) {
            Screens.byText(screen, card);
        }
    }
}
