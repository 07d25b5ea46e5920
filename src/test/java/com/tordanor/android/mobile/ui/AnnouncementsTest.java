package com.tordanor.android.mobile.ui;

import android.view.View;

import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.announcement.MobAnnounceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The main screen's first answers carry X-Announcement while anna's account has announcements not yet read;
 * the app fetches them and shows them on the announcements screen, with the account's tokens filled in.
 */
@RunWith(TordanorTestRunner.class)
public class AnnouncementsTest {

    @Test
    public void announcementsOfTheAccountAreShownAfterSignIn() throws Exception {
        // a phone of its own: the server remembers the phones other tests registered
        Screens.signInOnPhone("announcements-phone", "tordanor", "anna", "anna-pass");

        // The announcements screen follows the sign-in because the server marks the main screen's
        // first answers while anna has unread announcements.
        MobAnnounceActivity announcements = Screens.next(MobAnnounceActivity.class);
        View content = announcements.getWindow().getDecorView();
        // This is the server's text with the account's name filled in for its token. An unfilled
        // token would fail the lookup.
        Screens.byText(content, "Hello Anna Berg, the service will be down for maintenance on Sunday from 02:00 to 04:00 UTC.");
        Screens.byText(content, "New channel");
    }
}
