package com.tordanor.android.mobile.ui.catchup;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The catch-up tab lists the channels that have catch-ups; a tapped channel expands to its catch-up programmes. */
@RunWith(TordanorTestRunner.class)
public class CatchUpTabTest {

    @Test
    public void listsTheCatchUpChannelsAndExpandsOneToItsProgrammes() throws Exception {
        // This phone has an id of its own, so no other test's registration affects it.
        MainActivityMobile main = Screens.signInOnPhone("catch-up-tab-phone", "tordanor", "anna", "anna-pass");

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.catch_up_item_id);
        RecyclerView list = main.findViewById(R.id.catchup_fragment_list);
        // the server's catch-ups: Tordanor News (EPG, 3 days) and Kids Planet (hourly, 1 day)
        Screens.waitUntil("the catch-up channels", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && Screens.shows(list, "Tordanor News") && Screens.shows(list, "Kids Planet"));

        // After the tap the list holds more than its two channel rows.
        Screens.itemOf(Screens.byText(list, "Tordanor News")).performClick();
        // expanded: the channel's programmes (its EPG titles) of the newest day with ended programmes
        Screens.waitUntil("Tordanor News' programmes", () -> list.getAdapter().getItemCount() > 2
                && (Screens.shows(list, "News Briefing") || Screens.shows(list, "World Report")
                || Screens.shows(list, "Business Today") || Screens.shows(list, "Evening Debate")));
        // Picasso hands over the logo only as the clock runs, so a plain wait would not see it.
        waitForImages("the channel's logo", () -> logo(list).getVisibility() == View.VISIBLE);

        // collapsed and expanded again, the channel's header keeps its logo
        header(list).performClick();
        // Collapsing brings the list back to its two channel rows.
        waitForImages("the collapsed channel", () -> list.getAdapter().getItemCount() == 2);
        header(list).performClick();
        waitForImages("the expanded channel with its logo", () -> list.getAdapter().getItemCount() > 2 && logo(list).getVisibility() == View.VISIBLE);
    }

    /**
     * The header is looked up again on every call. Rows are rebound as the list changes, so a view
     * kept from earlier may show another channel.
     */
    private static View logo(RecyclerView list) {
        return header(list).findViewById(R.id.catch_up_list_item_channel_image);
    }

    private static View header(RecyclerView list) {
        return Screens.itemOf(Screens.byText(list, "Tordanor News"));
    }

    /** Waits letting the clock run, as Picasso delivers the images it loaded in batches. */
    private static void waitForImages(String what, BooleanSupplier condition) throws Exception {
        Screens.waitUntil(what, () -> {
            // Each poll moves the main looper's clock 300 ms on, letting batched image deliveries
            // arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return condition.getAsBoolean();
        });
    }
}
