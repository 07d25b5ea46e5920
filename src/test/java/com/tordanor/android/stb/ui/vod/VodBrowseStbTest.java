package com.tordanor.android.stb.ui.vod;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.InitStbActivity;
import com.tordanor.android.stb.ui.main.MainStbActivity;
import com.tordanor.android.stb.ui.main.StbRemote;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;
import com.tordanor.android.stb.ui.vod.start.VodActivity;
import com.tordanor.android.stb.ui.vod.start.grid.VodListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * S8: the main menu's VOD item opens the VOD screen, which shows the server's categories and the VODs of the
 * chosen category; a search finds a VOD by its name.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class VodBrowseStbTest {

    @Test
    public void theVodScreenShowsTheCategoriesTheirVodsAndFindsByName() throws Exception {
        // get() gives the activity already set up; only tests that restart the screen need the
        // controller itself.
        VodActivity vod = openVodScreen("stb-s8").get();
        View screen = vod.getWindow().getDecorView();
        // Both categories must show before the click, because byText needs the Documentaries view
        // to exist.
        Screens.waitUntil("the VOD categories", () -> Screens.shows(screen, "Movies") && Screens.shows(screen, "Documentaries"));
        Screens.byText(screen, "Documentaries").performClick();
        VodListFragment rows = (VodListFragment) vod.getSupportFragmentManager().findFragmentById(R.id.vod_list);
        // Night Train must also be gone, so the first row belongs to Documentaries and is not the
        // earlier category's row.
        Screens.waitUntil("the VODs of Documentaries", () -> firstRowShows(rows, "Documentaries", "Deep Blue") && !firstRowShows(rows, "Night Train"));

        vod.findViewById(R.id.search_button).performClick();
        EditText search = vod.findViewById(R.id.search_edit_text);
        // The term is lower case while the name is Night Train; the test expects that match.
        search.setText("night");
        // Fires the search as the keyboard's search action would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search row's title is this formatted string with the term, so the check below
        // targets the search row, not a category row.
        String title = vod.getString(R.string.stb_vod_search_result, "night");
        Screens.waitUntil("the VODs found", () -> firstRowShows(rows, title, "Night Train") && !firstRowShows(rows, "Deep Blue"));
    }

    /**
     * The box of this ANDROID_ID signs in (its start restarted with the link code the guest screen took, as in
     * MainStbMenuTest) and the main menu's VOD item is clicked: the VOD screen it opens (its controller, so that
     * the screen can be restarted when a screen over it closes).
     */
    static ActivityController<VodActivity> openVodScreen(String androidId) throws Exception {
        Screens.startBoxWithLinkCode(InitStbActivity.class, androidId, "111111", "tordanor");
        MainStbActivity main = Screens.next(MainStbActivity.class);
        StbRemote.clickMenuItem(main, MainMenuItem.VOD);
        // Robolectric records the started intent but does not launch the activity. So the VOD
        // screen is built from the menu's intent and set up through resume, and its controller
        // lets callers restart it.
        return Robolectric.buildActivity(VodActivity.class, Screens.nextIntent(VodActivity.class)).setup();
    }

    /** Whether the first row (the category's or the search's VODs, under its title) shows all these texts. */
    static boolean firstRowShows(VodListFragment rows, String... texts) {
        // Position 0 is the first adapter row. It is null until that row is bound and laid out,
        // which counts as not showing.
        RecyclerView.ViewHolder row = rows.getVerticalGridView().findViewHolderForAdapterPosition(0);
        if (row == null) {
            return false;
        }
        // Every text must show. With no texts, the result is true as soon as the row exists.
        for (String text : texts) {
            if (!Screens.shows(row.itemView, text)) {
                return false;
            }
        }
        return true;
    }
}
