/*
 * One test signs in and waits until "Tordanor News" shows anywhere in the main window; it selects
 * no tab, so the channel has to appear on the screen shown after sign-in.
 */
package com.tordanor.android.mobile.ui.tv;

import android.view.View;

import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;

/** After sign-in the main screen's TV tab lists the server's channels. */
@RunWith(TordanorTestRunner.class)
public class TVTabTest {

    @Test
    public void tvTabListsTheServersChannels() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("tv-tab-phone", "tordanor", "anna", "anna-pass");

        View content = main.getWindow().getDecorView();
        Screens.waitUntil("the TV tab's channels", () -> Screens.shows(content, "Tordanor News"));
    }
}
