/*
 * Opens the TV screen for a signed-in box, presses OK to show the quick channel selection and
 * clicks the Movies category, checking the grid's channel names in order before and after the
 * click.
 */
package com.tordanor.android.stb.ui.tv;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * S7: OK on the TV screen opens the quick channel selection; choosing a category (Movies) lists that category's
 * channels as the server gives them (Cinema One and Arena Sports) in the channel grid.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class QuickChannelSelectionStbTest {

    @Test
    public void aChosenCategoryListsItsChannels() throws Exception {
        TVActivity tv = TvStb.open(TvStb.signIn("stb-s7-quick"), MainMenuItem.TV);
        TvStb.waitUntilPlaying(tv, "/hls/live/101/index.m3u8");

        TvStb.press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        View selection = tv.findViewById(R.id.tv_quick_channel_selection);
        RecyclerView grid = tv.findViewById(R.id.tv_channel_grid);
        // The names must match exactly and in order, so an extra, missing or reordered channel
        // keeps the wait going until it fails.
        Screens.waitUntil("the quick selection's channels", () -> selection.getVisibility() == View.VISIBLE
                && shown(grid).equals(Arrays.asList("Tordanor News", "Cinema One", "Kids Planet", "Arena Sports")));

        // The category is clicked directly rather than reached with the arrow keys.
        Screens.itemOf(Screens.byText(tv.findViewById(R.id.tv_categories_grid), "Movies")).performClick();

        Screens.waitUntil("the Movies channels", () -> shown(grid).equals(Arrays.asList("Cinema One", "Arena Sports")));
        // Choosing a category must leave the selection open.
        assertEquals(View.VISIBLE, selection.getVisibility());
    }

    /** The channel names the grid shows. */
    private static List<String> shown(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Only the children the grid has laid out are read, so names scrolled out of view would be
        // missing from the list.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.epg_channel_caption)).getText().toString());
        }
        return names;
    }
}
