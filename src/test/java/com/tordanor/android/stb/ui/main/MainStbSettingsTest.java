/*
 * Drives the settings page with the remote's keys through StbRemote, picks German as the subtitle
 * language and the default player, then destroys the main menu and starts the box again to check
 * that both choices are still marked. Each choice is read back by chosen, which looks for the one
 * list item carrying a right-hand drawable, so the test never asks the settings store directly.
 */
package com.tordanor.android.stb.ui.main;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * S6 settings: on the main menu's settings page the box's user picks the default subtitle language among the languages of
 * the box's locale database (Room: the system's German, and English) and the player; both are kept when the box starts
 * its main menu again.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "de-w960dp-h540dp-land-television")
public class MainStbSettingsTest {

    @Test
    public void theChosenSubtitleLanguageAndPlayerAreKept() throws Exception {
        ActivityController<MainStbActivity> controller = StbRemote.startMainMenu("stb-s6-settings");
        MainStbActivity main = controller.get();
        // Six right presses walk the main menu's bar before the focus goes up; if the count is
        // off, moveFocusTo's assertion fails at the next step.
        for (int i = 0; i < 6; i++) {
            StbRemote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        StbRemote.moveFocusTo(main, KeyEvent.KEYCODE_DPAD_UP, main.findViewById(R.id.stb_settings_subtitle_btn));
        ViewGroup languages = main.findViewById(R.id.stb_settings_subtitle_languages_list);
        // The languages arrive later than the page, so this waits for German to be listed before
        // the check mark is read.
        Screens.waitUntil("the subtitle languages", () -> Screens.shows(languages, "German"));
        // Nothing has been chosen yet, so the OFF item carries the mark.
        assertEquals("OFF", chosen(languages));
        // Right moves the focus from the subtitle button into the list, where down can then reach
        // German.
        StbRemote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        StbRemote.moveFocusTo(main, KeyEvent.KEYCODE_DPAD_DOWN, Screens.byText(languages, "German"));
        StbRemote.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("German", chosen(languages));

        // Back leaves the languages list, so down can reach the player button.
        StbRemote.press(main, KeyEvent.KEYCODE_BACK);
        StbRemote.moveFocusTo(main, KeyEvent.KEYCODE_DPAD_DOWN, main.findViewById(R.id.stb_settings_player_btn));
        ViewGroup players = main.findViewById(R.id.stb_settings_players_group);
        // The app's own player is marked before any choice.
        assertEquals(main.getString(R.string.stb_settings_player_app), chosen(players));
        StbRemote.press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        StbRemote.moveFocusTo(main, KeyEvent.KEYCODE_DPAD_UP, main.findViewById(R.id.stb_settings_player_default));
        StbRemote.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(main.getString(R.string.stb_settings_player_default), chosen(players));
        // The first activity is destroyed before the restart, so the marks checked below can only
        // come from what the box kept.
        controller.pause().stop().destroy();

        MainStbActivity again = StbRemote.restartMainMenu().get();
        for (int i = 0; i < 6; i++) {
            StbRemote.press(again, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        StbRemote.moveFocusTo(again, KeyEvent.KEYCODE_DPAD_UP, again.findViewById(R.id.stb_settings_subtitle_btn));
        ViewGroup languagesAgain = again.findViewById(R.id.stb_settings_subtitle_languages_list);
        Screens.waitUntil("the subtitle languages", () -> Screens.shows(languagesAgain, "German"));
        assertEquals("German", chosen(languagesAgain));
        // The players group is read without opening it, since chosen looks only at the marks.
        assertEquals(again.getString(R.string.stb_settings_player_default), chosen(again.findViewById(R.id.stb_settings_players_group)));
    }

    /** The text of the list's item that bears the check mark. */
    private static String chosen(ViewGroup list) {
        String chosen = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = (TextView) list.getChildAt(i);
            // Index 2 of getCompoundDrawables is the right-hand drawable, the check mark; a list
            // with no marked item gives null, and a second marked item fails the assertion.
            if (item.getCompoundDrawables()[2] != null) {
                assertEquals("one chosen item", null, chosen);
                chosen = item.getText().toString();
            }
        }
        return chosen;
    }
}
