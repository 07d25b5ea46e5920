package com.tordanor.android.stb16.ui.vod;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.exoplayer2.ui.PlayerView;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb16.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import com.tordanor.android.stb16.ui.OldBox;
import com.tordanor.android.stb16.ui.vod.play.VodPlayActivity;
import com.tordanor.android.stb16.ui.vod.preview.VodPreviewActivity;
import com.tordanor.android.stb16.ui.vod.start.VodStartActivity;

import static org.junit.Assert.assertTrue;

/**
 * On a signed-in old box (API 16), the VOD card lists the server's VODs of the chosen category and of a search
 * (the focused one's name above the grid); OK opens its preview, and play gives the player the VOD's URL.
 * The screen is the box's 720p TV: the grid's pages of eight covers must fit it for the grid to take the focus.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-television")
public class Stb16VodTest {

    @Rule
    public final OldBox oldBox = new OldBox();

    @Test
    public void vodsByCategoryAndSearchPreviewAndPlay() throws Exception {
        oldBox.openCard("stb16-vod", R.id.main_card_view_vod);

        VodStartActivity vods = Screens.next(VodStartActivity.class);
        View screen = vods.getWindow().getDecorView();
        // More than one cover must show before a category is chosen, so the later count of exactly
        // 1 proves that the search narrowed the grid.
        Screens.waitUntil("the VOD categories", () -> Screens.shows(screen, "Documentaries") && covers(vods) > 1);
        Screens.itemOf(Screens.byText(screen, "Documentaries")).performClick();
        // Any one of the category's twelve titles is enough. With eight covers a page not all are
        // on screen, and which VOD is focused, with its name above the grid, is not fixed.
        Screens.waitUntil("the category's VODs, the focused one's name", () -> {
            for (String documentary : new String[] {"Deep Blue", "Mountain Kings", "Desert Winds", "Coral Cities", "River of Ice", "Rainforest Canopy",
                    "Arctic Summer", "Wild Islands", "Savanna Rain", "Volcano Year", "Bird Highways", "Cave Dwellers"}) {
                if (Screens.shows(screen, documentary)) {
                    return true;
                }
            }
            return false;
        });

        EditText search = vods.findViewById(R.id.vod_search_box);
        search.requestFocus();
        search.setText("night");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Exactly one visible cover must remain: the search for "night" leaves only Night Train.
        Screens.waitUntil("the found VOD", () -> covers(vods) == 1 && Screens.shows(screen, "Night Train"));

        // This clicks whichever cover holds the focus. findFocus gives null when nothing in the
        // grid is focused, and the click then throws NullPointerException; the 720p Config is what
        // lets the grid take the focus.
        vods.findViewById(R.id.vod_grid).findFocus().performClick();
        VodPreviewActivity preview = Screens.next(VodPreviewActivity.class);
        Screens.waitUntil("the preview of the VOD", () -> Screens.shows(preview.getWindow().getDecorView(), "Night Train"));

        preview.findViewById(R.id.vod_preview_play).performClick();
        VodPlayActivity play = Screens.next(VodPlayActivity.class);
        PlayerView player = Screens.viewOfType(play.getWindow().getDecorView(), PlayerView.class);
        // Only the VOD's folder is checked here, and the playlist name below, so the host stays
        // open.
        Screens.waitUntil("the VOD's URL", () -> Screens.playerUrl(player).contains("/hls/vod/vod-402/"));
        // The failure message is the URL itself.
        assertTrue(Screens.playerUrl(player), Screens.playerUrl(player).endsWith("/index.m3u8"));
    }

    /** The VOD covers the grid shows. */
    private static int covers(VodStartActivity vods) {
        // Counts visible children two levels down, taking each child of the grid as a row
        // ViewGroup of covers. A child that is not a ViewGroup throws ClassCastException. Covers
        // that are not VISIBLE are left out.
        ViewGroup grid = vods.findViewById(R.id.vod_grid);
        int count = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                count += row.getChildAt(j).getVisibility() == View.VISIBLE ? 1 : 0;
            }
        }
        return count;
    }
}
