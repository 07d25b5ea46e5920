/*
 * Drives the main menu's exit dialog with remote keys on a 960x540dp landscape TV screen. Back
 * shows and hides the dialog and moves the focus between it and the menu. A third Back, then left
 * and centre, press Exit and finish the activity.
 */
package com.tordanor.android.stb.ui.main;

import android.view.KeyEvent;
import android.view.View;

import com.tordanor.android.R;
import com.tordanor.android.TordanorTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * S6: Back on the main menu opens the exit dialog (focus on Cancel); Back again closes it and the focus is back on the menu;
 * its Exit button closes the main menu.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class MainStbExitTest {

    @Test
    public void backOpensTheExitDialog() throws Exception {
        // Starts a signed-in main menu for this box identifier.
        MainStbActivity main = StbRemote.startMainMenu("stb-s6-exit").get();
        View dialog = main.findViewById(R.id.stb_exit_menu);
        // The focused menu item is saved before any key press, to check that Back on the open
        // dialog returns the focus to it.
        View menuItem = main.getWindow().getCurrentFocus();
        assertEquals(View.GONE, dialog.getVisibility());

        StbRemote.press(main, KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals(main.findViewById(R.id.stb_exit_dialog_cancel_btn), main.getWindow().getCurrentFocus());
        StbRemote.press(main, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, dialog.getVisibility());
        assertEquals(menuItem, main.getWindow().getCurrentFocus());
        assertFalse(main.isFinishing());

        // Back opens the dialog again with the focus on Cancel. Exit sits to its left, so
        // DPAD_LEFT reaches it.
        StbRemote.press(main, KeyEvent.KEYCODE_BACK);
        StbRemote.press(main, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(main.findViewById(R.id.stb_exit_dialog_exit_btn), main.getWindow().getCurrentFocus());
        // Centre on Exit finishes the activity.
        StbRemote.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(main.isFinishing());
    }
}
