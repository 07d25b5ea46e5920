/*
 * Records one of tomorrow's Tordanor News programmes from dana's EPG tab and checks both sides.
 * The server, asked through ServerCalls as another of dana's devices, must list a SCHEDULED record
 * with the programme's name and a future start. After three minutes of clock time, the row must
 * show the scheduled colour. serverRecords reads only the first record of page 0, so the checks
 * use whatever record the server lists first.
 */
package com.tordanor.android.mobile.ui.epg;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.ServerCalls;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the EPG tab, recording one of tomorrow's programmes creates a record on the server, and the programme shows
 * the record's status (scheduled).
 */
@RunWith(TordanorTestRunner.class)
public class RecordProgrammeTest {

    @Test
    public void recordingAComingProgrammeCreatesAScheduledRecord() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("record-programme-phone", "tordanor", "dana", "dana-pass");

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.epg_item_id);
        RecyclerView list = main.findViewById(R.id.epg_fragment_list);
        // Tordanor News has an EPG catch-up: its programmes can be recorded
        Screens.waitUntil("Tordanor News' programme on now", () -> Screens.shows(list, "Tordanor News")
                && ((TextView) Screens.itemOf(Screens.byText(list, "Tordanor News")).findViewById(R.id.tv_channel_info_curr_programme)).getText().toString()
                .matches("(News Briefing|World Report|Business Today|Evening Debate).*"));
        Screens.itemOf(Screens.byText(list, "Tordanor News")).performClick();
        Screens.waitUntil("the expanded channel", () -> list.getAdapter().getItemCount() > 4 && list.getChildCount() > 1);
        // data_3 switches the expanded channel to tomorrow, so every listed programme has yet to
        // start, which the start-time check below relies on.
        Screens.itemOf(Screens.byText(list, "Tordanor News")).findViewById(R.id.data_3).performClick();   // tomorrow
        Screens.idle();

        View header = Screens.itemOf(Screens.byText(list, "Tordanor News"));
        // The row directly after the header is tomorrow's first programme.
        View programme = list.getChildAt(list.indexOfChild(header) + 1);
        String name = ((TextView) programme.findViewById(R.id.list_item_programme_name)).getText().toString();
        programme.findViewById(R.id.list_item_add_library_button).performClick();

        JsonNode[] record = new JsonNode[1];
        // path(0) gives a missing node until the server holds a record, so isObject stays false
        // and waitUntil retries. The one-slot array carries the node out of the lambda, which can
        // only capture effectively final locals.
        Screens.waitUntil("the record on the server", () -> (record[0] = serverRecords().path(0)).isObject());
        assertEquals(name, record[0].path("name").asText());
        assertEquals("SCHEDULED", record[0].path("status").asText());
        // start is in seconds and the clock in milliseconds; a start of 86,400 becomes 86,400,000
        // before the comparison.
        assertTrue(record[0].path("start").asLong() * 1000 > System.currentTimeMillis());
        // the app asks the server for the record's status three minutes later; the programme shows it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Screens.idle();
        // Switching to today and back to tomorrow shows tomorrow's rows anew, so they can show the
        // status fetched after the three minutes.
        Screens.itemOf(Screens.byText(list, "Tordanor News")).findViewById(R.id.data_2).performClick();   // today
        Screens.idle();
        Screens.itemOf(Screens.byText(list, "Tordanor News")).findViewById(R.id.data_3).performClick();   // tomorrow
        Screens.waitUntil("the scheduled status", () -> {
            View first = list.getChildAt(list.indexOfChild(Screens.itemOf(Screens.byText(list, "Tordanor News"))) + 1);
            ImageView status = first.findViewById(R.id.list_item_after_trying_dowload);
            // The status counts only when it is visible, drawn as a GradientDrawable, and of
            // exactly the mob_status_scheduled colour.
            return status.getVisibility() == View.VISIBLE && status.getDrawable() instanceof GradientDrawable
                    && ((GradientDrawable) status.getDrawable()).getColor().getDefaultColor() == main.getColor(R.color.mob_status_scheduled);
        });
    }

    /** Dana's records, as the server lists them to another of her devices. */
    private static JsonNode serverRecords() {
        // The login is dana's LoginData for a separate android device. The body asks for page 0
        // with 20 records, and payload.content is that page's list.
        return ServerCalls.ask("android", "{\"macAddress\":\"02:00:00:00:40:99\",\"serialNumber\":\"TEST-RECORDS\",\"providerId\":\"tordanor\",\"userName\":\"dana\",\"password\":\"dana-pass\"}",
                "api/v3/library/records", "{\"page\":0,\"size\":20}").path("payload").path("content");
    }
}
