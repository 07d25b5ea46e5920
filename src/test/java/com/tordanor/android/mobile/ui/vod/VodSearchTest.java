/*
 * One test opens the VOD tab, opens the toolbar search and submits two queries in a row. "night"
 * must show "Night Train" and hide "The Long Road"; "zzz" must show the empty-search message and
 * hide "Night Train".
 */
package com.tordanor.android.mobile.ui.vod;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The toolbar's search on the VOD tab lists the server's VODs whose name holds the text;
 * a search that finds nothing says so.
 */
@RunWith(TordanorTestRunner.class)
public class VodSearchTest {

    @Test
    public void searchListsTheVodsFoundByName() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("vod-search-phone", "tordanor", "anna", "anna-pass");
        View screen = main.getWindow().getDecorView();

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.vod_item_id);
        Screens.waitUntil("the VODs of all categories", () -> Screens.shows(screen, "The Long Road"));

        main.findViewById(R.id.action_search).performClick();
        // Idling after the click lets the search view be shown before viewOfType looks for it.
        Screens.idle();
        SearchView search = Screens.viewOfType(screen, SearchView.class);
        search.setQuery("night", true);
        // The earlier title has to disappear too, so a list that only gained the found VOD does
        // not pass.
        Screens.waitUntil("the VOD found by name", () -> Screens.shows(screen, "Night Train") && !Screens.shows(screen, "The Long Road"));

        search.setQuery("zzz", true);
        Screens.waitUntil("the message of the empty search", () -> Screens.shows(screen, "No movies found for \"zzz\"") && !Screens.shows(screen, "Night Train"));
    }
}
