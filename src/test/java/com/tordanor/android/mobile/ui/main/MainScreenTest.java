package com.tordanor.android.mobile.ui.main;

import android.support.design.widget.BottomNavigationView;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The main screen of an account with fewer packages (carla of northwind: no VOD, no EPG) shows only its tabs,
 * opens on its start page (catch-up) and the drawer shows the account's info from the server.
 */
@RunWith(TordanorTestRunner.class)
public class MainScreenTest {

    @Test
    public void tabsStartPageAndDrawerFollowTheAccount() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("main-screen-phone", "northwind", "carla", "carla-pass");

        BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        Screens.byText(tabs, "TV");
        Screens.byText(tabs, "Catch-up");
        Screens.byText(tabs, "Library");
        // The lines above pass only by finding each tab. These two pass only when the tab is
        // missing, which checks the account's smaller set of packages.
        assertFalse(Screens.shows(tabs, "VOD"));
        assertFalse(Screens.shows(tabs, "EPG"));
        // The drawer's info arrives from the server after the screen shows, so the test waits for
        // the name. Once the name is there, the other fields are read directly.
        Screens.waitUntil("the drawer's account info", () -> "Carla Diaz".equals(Screens.text(main, R.id.main_nd_info_user_id)));
        assertEquals("200001", Screens.text(main, R.id.main_nd_info_account_id));
        assertEquals("Northwind Sports", Screens.text(main, R.id.main_nd_info_package));
        // The start page is selected later too. Its item id is a string resource id, the same one
        // the VOD tests use to select a tab.
        Screens.waitUntil("the start page", () -> tabs.getSelectedItemId() == R.string.catch_up_item_id);
    }
}
