package com.tordanor.android.stb.ui.vod;

import android.view.KeyEvent;
import android.view.View;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.vod.preview.VodPreviewStbActivity;
import com.tordanor.android.stb.ui.vod.start.VodActivity;
import com.tordanor.android.stb.ui.vod.start.grid.VodListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * S9: on the VOD screen, a movie's "details" (the remote's down, down, OK on the focused movie) opens the preview,
 * which shows that movie's name, facts and description.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class VodPreviewStbTest {

    @Test
    public void detailsOfAMovieOpenItsPreview() throws Exception {
        VodActivity vod = VodBrowseStbTest.openVodScreen("stb-s9").get();
        VodListFragment rows = (VodListFragment) vod.getSupportFragmentManager().findFragmentById(R.id.vod_list);
        Screens.waitUntil("the VODs", () -> VodBrowseStbTest.firstRowShows(rows, "Night Train"));

        focusMovie(rows, "Night Train");
        // From the focused movie, two steps down reach its details action, and OK opens it.
        press(vod, KeyEvent.KEYCODE_DPAD_DOWN);
        press(vod, KeyEvent.KEYCODE_DPAD_DOWN);
        press(vod, KeyEvent.KEYCODE_DPAD_CENTER);

        VodPreviewStbActivity preview = Screens.next(VodPreviewStbActivity.class);
        assertEquals("Night Train", Screens.text(preview, R.id.vod_preview_name));
        // Year, running time and age rating, joined by a bar with two spaces on each side.
        assertEquals("2019  |  97 min  |  16+", Screens.text(preview, R.id.vod_preview_facts));
        assertEquals("A thriller aboard the last train.", Screens.text(preview, R.id.vod_preview_description));
    }

    /** Moves the focus onto the movie of the first row with this name. */
    static void focusMovie(VodListFragment rows, String name) throws Exception {
        // Requires the first row to be bound; callers wait for firstRowShows before calling this.
        View item = Screens.byText(rows.getVerticalGridView().findViewHolderForAdapterPosition(0).itemView, name);
        // The text view itself is not focusable, so climb to its nearest focusable ancestor, the
        // movie's item.
        while (!item.isFocusable()) {
            item = (View) item.getParent();
        }
        item.requestFocus();
        Screens.idle();
    }

    /** A key of the remote, pressed and released on the screen. */
    static void press(android.app.Activity screen, int keyCode) throws Exception {
        // Unlike TvStb.press, there is no focus search for unhandled arrows. Arrow keys move focus
        // here only where the screen handles them itself.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Screens.idle();
    }
}
