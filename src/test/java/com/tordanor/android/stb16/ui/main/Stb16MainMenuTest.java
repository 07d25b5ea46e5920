package com.tordanor.android.stb16.ui.main;

import android.view.View;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb16.ui.OldBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Once an old box (API 16) is signed in (its start restarted with the link code the guest screen took),
 * the main menu shows the cards of the account's modules: anna's account has all of them.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class Stb16MainMenuTest {

    @Rule
    public final OldBox oldBox = new OldBox();

    @Test
    public void theMainMenuShowsTheCardsOfTheAccountsModules() throws Exception {
        MainActivity main = oldBox.signIn("stb16-main-menu");

        View screen = main.getWindow().getDecorView();
        // R here is com.tordanor.android.R, not the stb16 R the other tests import. The cards are
        // found by their label text.
        for (int card : new int[]{R.string.stb16_main_tv, R.string.stb16_main_vod, R.string.stb16_main_catch_up, R.string.stb16_main_radio,
                R.string.stb16_main_epg, R.string.stb16_main_account_info, R.string.stb16_main_device_info, R.string.stb16_main_settings}) {
            // The loop has no assertion of its own. Each card is checked only by what
            // Screens.byText does when the text is missing; its returned view is never used.
            Screens.byText(screen, card);
        }
    }
}
