package com.tordanor.android.mobile.ui.vod;

import android.support.design.widget.BottomNavigationView;
import android.view.View;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * On the main screen the VOD tab lists the server's VOD categories and the VODs of the chosen category.
 */
@RunWith(TordanorTestRunner.class)
public class VodTabTest {

    /**
     * The first category's VODs load before the category drop-down is opened and "Documentaries"
     * is clicked.
     */
    @Test
    public void vodTabListsTheVodsOfTheChosenCategory() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("vod-tab-phone", "tordanor", "anna", "anna-pass");
        View screen = main.getWindow().getDecorView();

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.vod_item_id);
        Screens.waitUntil("the VODs of the first category", () -> Screens.shows(screen, "The Long Road"));

        main.findViewById(R.id.main_drop_down_control).performClick();
        Screens.waitUntil("the VOD categories", () -> Screens.shows(screen, "Documentaries"));
        Screens.byText(screen, "Documentaries").performClick();
        // "The Long Road" must be gone as well, so the list has to be replaced by the category's
        // VODs, not just extended.
        Screens.waitUntil("the VODs of Documentaries", () -> Screens.shows(screen, "Deep Blue") && !Screens.shows(screen, "The Long Road"));
    }
}
