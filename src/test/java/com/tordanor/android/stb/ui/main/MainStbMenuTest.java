package com.tordanor.android.stb.ui.main;

import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.view.View;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.InitStbActivity;
import com.tordanor.android.stb.ui.main.menu.bottom_bar.MainMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * S5: once signed in (here the box restarts its start with the link code the guest screen took), the main
 * menu's bottom bar lists the items of the box's menu the account allows: anna's account allows all.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class MainStbMenuTest {

    @Test
    public void theBottomBarListsTheMenuItemsTheAccountAllows() throws Exception {
        Screens.startBoxWithLinkCode(InitStbActivity.class, "stb-s5", "111111", "tordanor");

        MainStbActivity main = Screens.next(MainStbActivity.class);

        ObjectAdapter items = ((MainMenuLayout) main.findViewById(R.id.main_button_bar)).getAdapter().getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            shown.add(items.get(i).toString());
        }
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.stb_bottom_bar_menu)), shown);
    }

    /** carla's account has no VOD: the menu leaves VOD out, and the main menu's refresh leaves the VOD page unfilled. */
    @Test
    public void anAccountWithoutVodGetsNoVodItemAndNoVodPage() throws Exception {
        Screens.startBoxWithLinkCode(InitStbActivity.class, "stb-no-vod", "333333", "northwind");

        MainStbActivity main = Screens.next(MainStbActivity.class);

        ObjectAdapter items = ((MainMenuLayout) main.findViewById(R.id.main_button_bar)).getAdapter().getAdapter();
        for (int i = 0; i < items.size(); i++) {
            assertNotEquals("VOD", items.get(i).toString());
        }
        View popular = main.findViewById(R.id.main_page_vod_most_popular_vod);
        for (int i = 0; i < 100; i++) {
            Screens.idle();
            HorizontalGridView row = Screens.viewOfType(popular, HorizontalGridView.class);
            assertTrue(row == null || row.getAdapter() == null || row.getAdapter().getItemCount() == 0);
        }
    }
}
