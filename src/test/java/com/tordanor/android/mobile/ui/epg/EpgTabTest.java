/*
 * Walks anna's EPG tab. It waits for the four channels, checks Tordanor News' current programme,
 * expands that channel, then opens the locked Cinema One with PIN 1234 and finds its programmes
 * just above Kids Planet's header. The list is scrolled in steps of 100 pixels inside waitUntil
 * loops, because rows outside the visible area cannot be found by their text. NEWS and CINEMA hold
 * every title each channel may show, since any one of them may be on when the test runs.
 */
package com.tordanor.android.mobile.ui.epg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The EPG tab lists the channels; a tapped channel expands to today's programmes; the locked channel's open after its PIN. */
@RunWith(TordanorTestRunner.class)
public class EpgTabTest {

    @Test
    public void channelsExpandToTodaysProgrammesTheLockedOneAfterThePin() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("epg-tab-phone", "tordanor", "anna", "anna-pass");

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.epg_item_id);
        RecyclerView list = main.findViewById(R.id.epg_fragment_list);
        // the server's four TV channels; a channel's header shows the programme on now
        Screens.waitUntil("the EPG channels", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4
                && Screens.shows(list, "Tordanor News") && Screens.shows(list, "Arena Sports"));
        Screens.waitUntil("Tordanor News' programme on now", () -> {
            String now = ((TextView) Screens.itemOf(Screens.byText(list, "Tordanor News")).findViewById(R.id.tv_channel_info_curr_programme)).getText().toString();
            // startsWith rather than equals, so any text after the title in the header still
            // matches.
            return startsWithOneOf(now, NEWS);
        });

        // expanded, the channel lists the day's programmes
        Screens.itemOf(Screens.byText(list, "Tordanor News")).performClick();
        // More than four items means rows beyond the four channel headers, that is, programmes.
        Screens.waitUntil("Tordanor News' programmes", () -> list.getAdapter().getItemCount() > 4 && showsOneOf(list, NEWS));

        // Cinema One is locked: its programmes open with the account's PIN
        scrollTo(list, "Cinema One");
        Screens.itemOf(Screens.byText(list, "Cinema One")).performClick();
        // Taken right after the click, while the PIN dialog is the latest dialog.
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.waitUntil("the PIN dialog", pin::isShowing);
        Screens.idle();
        Screens.<EditText>byText(pin.getWindow().getDecorView(), R.string.mob_pin_code_hint).setText("1234");
        // The positive button submits the typed PIN.
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil("the PIN dialog closed", () -> !pin.isShowing());
        scrollTo(list, "Kids Planet");
        // Cinema One's programmes lie between its header and Kids Planet's
        Screens.waitUntil("Cinema One's programmes", () -> {
            // When Kids Planet is not laid out yet, the list scrolls another 100 pixels and the
            // check is tried again.
            if (!Screens.shows(list, "Kids Planet")) {
                list.scrollBy(0, 100);
                return false;
            }
            View kids = Screens.itemOf(Screens.byText(list, "Kids Planet"));
            // The row right above Kids Planet's header closes the block before it, so once Cinema
            // One is open it must be one of Cinema One's programmes.
            return showsOneOf(list.getChildAt(list.indexOfChild(kids) - 1), CINEMA);
        });
    }

    private static final String[] NEWS = {"News Briefing", "World Report", "Business Today", "Evening Debate"};
    private static final String[] CINEMA = {"Midnight Heist", "Cinema Talk", "The Quiet Valley"};

    /**
     * True as soon as any one of the texts shows under root, and false for an empty array.
     */
    private static boolean showsOneOf(View root, String[] texts) {
        for (String text : texts) {
            if (Screens.shows(root, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as showsOneOf, but matched against the start of one string.
     */
    private static boolean startsWithOneOf(String s, String[] texts) {
        for (String text : texts) {
            if (s.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    /** Scrolls the list down, as a finger would, until it shows the text. */
    private static void scrollTo(RecyclerView list, String text) throws Exception {
        // Scrolls down only, so a text above the visible rows is never reached this way.
        Screens.waitUntil(text, () -> {
            if (Screens.shows(list, text)) {
                return true;
            }
            list.scrollBy(0, 100);
            return false;
        });
    }
}
