/*
 * Runs two box flows against the runner's server on a 960x540dp landscape TV screen. The first
 * passes a user, password and provider to InitStbActivity as extras, types the security code on
 * the guest screen, then accepts the terms screen. The second starts a box with a link code,
 * passes the main menu and steps through the announcement screen with OK. Each test uses its own
 * box identifier.
 */
package com.tordanor.android.stb.ui;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.core.utils.LogInUtil;
import com.tordanor.android.stb.ui.announcement.STBAnnounceActivity;
import com.tordanor.android.stb.ui.main.MainStbActivity;
import com.tordanor.android.stb16.ui.ToAStbActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * S4 on the TV box (its own screens, unlike the phone's): ben's account, signed in on a new box with his security code,
 * shows its terms (ToAStbActivity), and accepting them reaches the main menu; anna's main menu shows the account's
 * announcements (STBAnnounceActivity) one after another with the remote's OK.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class StbTermsAndAnnouncementsTest {

    @Test
    public void termsAreShownOnTheBoxAndAcceptingThemReachesTheMainMenu() throws Exception {
        // The identifier is written before InitStbActivity is built, so it is already in place
        // when the start screen reads the device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "stb-s4-ben");
        // The credentials and provider arrive as extras under LogInUtil's keys instead of being
        // typed on the guest screen.
        Intent init = new Intent(RuntimeEnvironment.getApplication(), InitStbActivity.class)
                .putExtra(LogInUtil.KEY_ENTERED_AUTH_USR, "ben")
                .putExtra(LogInUtil.KEY_ENTERED_AUTH_PSW, "ben-pass")
                .putExtra(LogInUtil.KEY_ENTERED_PROVIDER_IDENTIFIER, "tordanor");
        // The start activity is built directly, not with Screens.launch, because it needs this
        // intent with the extras.
        Robolectric.buildActivity(InitStbActivity.class, init).setup();
        // Even with the credentials given, the box still lands on the guest screen, where the
        // security code is entered.
        GuestStbActivity guest = Screens.next(GuestStbActivity.class);
        ((EditText) guest.findViewById(R.id.stb_guest_security_code_edit)).setText("5555");
        Screens.pressOk(guest, guest.findViewById(R.id.stb_guest_security_code_submit_btn));

        // Terms come before the main menu for this account.
        ToAStbActivity terms = Screens.next(ToAStbActivity.class);
        assertEquals("Terms of service", Screens.text(terms, R.id.toa_title));
        Screens.pressOk(terms, terms.findViewById(R.id.toa_accept_btn));
        // Only the intent of the main menu is checked; the activity itself is not built.
        Screens.nextIntent(MainStbActivity.class);
    }

    @Test
    public void theAccountsAnnouncementsAreShownOnTheBoxOneAfterAnother() throws Exception {
        // Arguments: start screen, box identifier, link code, provider.
        Screens.startBoxWithLinkCode(InitStbActivity.class, "stb-s4-anna", "111111", "tordanor");
        Screens.next(MainStbActivity.class);

        // The announcements screen follows the main menu on its own, without any key press.
        STBAnnounceActivity announcements = Screens.next(STBAnnounceActivity.class);
        assertEquals("Planned maintenance", Screens.text(announcements, R.id.announce_title));
        assertEquals("Hello Anna Berg, the service will be down for maintenance on Sunday from 02:00 to 04:00 UTC.",
                Screens.text(announcements, R.id.announce_message));
        // OK replaces the first announcement with the next one on the same activity.
        Screens.pressOk(announcements, announcements.findViewById(R.id.announce_ok_btn));
        assertEquals("New channel", Screens.text(announcements, R.id.announce_title));
        // OK on the last announcement finishes the screen.
        Screens.pressOk(announcements, announcements.findViewById(R.id.announce_ok_btn));
        assertTrue(announcements.isFinishing());
    }
}
