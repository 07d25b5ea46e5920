package com.tordanor.android.mobile.ui.vod;

import android.support.design.widget.BottomNavigationView;
import android.view.View;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.ui.vod.start.VodRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The VOD tab asks the server for its VODs a page (15) at a time; the list's scrolling brings the next page:
 * at its end the user sees the server's 16th VOD (of all categories).
 */
@RunWith(TordanorTestRunner.class)
public class VodPagingTest {

    @Test
    public void scrollingToTheEndBringsTheNextPage() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("vod-paging-phone", "tordanor", "anna", "anna-pass");
        View screen = main.getWindow().getDecorView();

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.vod_item_id);
        Screens.waitUntil("the first page of VODs", () -> Screens.shows(screen, "The Long Road"));
        VodRecyclerView list = Screens.viewOfType(screen, VodRecyclerView.class);
        // Each pass scrolls to the end of what the adapter holds now. When that scroll loads the
        // next page, the following pass reaches its items. Cave Dwellers is the 16th VOD, so it
        // shows only after the second page.
        Screens.waitUntil("the VOD of the second page", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Screens.shows(screen, "Cave Dwellers");
        });
    }
}
