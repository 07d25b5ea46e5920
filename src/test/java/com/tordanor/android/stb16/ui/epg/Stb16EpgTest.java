/*
 * Signs the API 16 box in and opens the EPG through the main menu's EPG item. It then checks that
 * the header shows the channel and one of its programmes.
 */
package com.tordanor.android.stb16.ui.epg;

import android.view.KeyEvent;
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
 * On a signed-in old box (API 16), the settings drop-down's EPG opens the box's EPG screen;
 * OK there shows the selected programme, the server's, in the header.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class Stb16EpgTest {

    @Rule
    public final OldBox oldBox = new OldBox();

    @Test
    public void theEpgShowsTheServersProgrammes() throws Exception {
        MainActivity main = oldBox.signIn("stb16-epg");

        main.findViewById(R.id.main_menu_item_epg).performClick();

        EpgActivity epg = Screens.next(EpgActivity.class);
        View screen = epg.getWindow().getDecorView();
        // Each evaluation of this condition sends another OK key-up before checking. The press is
        // repeated until the header shows the channel name and any one of the four titles. Which
        // title appears is not fixed by the test.
        Screens.waitUntil("the server's programmes in the header once OK picks the selected one", () -> {
            epg.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            return Screens.shows(screen, "Tordanor News") && (Screens.shows(screen, "News Briefing") || Screens.shows(screen, "World Report")
                    || Screens.shows(screen, "Business Today") || Screens.shows(screen, "Evening Debate"));
        });
    }
}
