package com.tordanor.android.stb.ui.tv;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.ServerCalls;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * S7: the main menu's EPG item opens the TV screen with the EPG guide: the playing channel's row (Tordanor News) is
 * focused and shows its selected programme; OK on it offers Watch and Record, down and OK on Record make the server
 * record that programme of that channel. The box is erik's (an account without records, so others' counts stay).
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class EpgGuideStbTest {

    @Test
    public void theGuideShowsTheProgrammesAndRecordsTheChosenOne() throws Exception {
        // Link code 555555 signs in to a different account from the other S7 tests. Its records
        // start empty, so the size-1 wait below counts only the record this test makes.
        TVActivity tv = TvStb.open(TvStb.signIn("stb-s7-epg", "555555"), MainMenuItem.EPG);

        View guide = tv.findViewById(R.id.tv_epg_quick_channel_selection);
        RecyclerView grid = tv.findViewById(R.id.epg_grid);
        // The row's description and programme name fill in after the grid takes focus. The wait
        // therefore requires a non-empty name, so that the name is never read while still empty.
        Screens.waitUntil("the guide's focused channel with its programme", () -> guide.getVisibility() == View.VISIBLE
                && grid.getFocusedChild() != null
                && grid.getFocusedChild().findViewById(R.id.epg_channel_item_description).getVisibility() == View.VISIBLE
                && ((TextView) grid.getFocusedChild().findViewById(R.id.epg_channel_item_description_programme_name)).length() > 0);
        View row = grid.getFocusedChild();
        assertEquals("Tordanor News", ((TextView) row.findViewById(R.id.epg_channel_caption)).getText().toString());
        String programme = ((TextView) row.findViewById(R.id.epg_channel_item_description_programme_name)).getText().toString();
        // Any of the four programme names passes; the test does not fix which one is selected.
        assertTrue(programme, programme.matches("News Briefing|World Report|Business Today|Evening Debate"));

        TvStb.press(tv, KeyEvent.KEYCODE_DPAD_CENTER);
        // OK opens the Watch and Record choice. One step down reaches Record, which the next
        // assertion checks by its label.
        TvStb.press(tv, KeyEvent.KEYCODE_DPAD_DOWN);
        View record = tv.getWindow().getDecorView().findFocus();
        assertEquals(tv.getString(R.string.stb_dvr_record_status), ((TextView) record).getText().toString());
        TvStb.press(tv, KeyEvent.KEYCODE_DPAD_CENTER);

        // A one-slot array lets the wait's lambda keep the last list it fetched, because a lambda
        // cannot assign a local variable.
        JsonNode[] records = new JsonNode[1];
        // Polls the server until exactly one record exists; zero or two records both keep the wait
        // failing.
        Screens.waitUntil("erik's record on the server", () -> (records[0] = eriksRecords()).size() == 1);
        assertEquals(programme, records[0].path(0).path("name").asText());
        // 101 is the first channel's number, the same number as in its live URL /hls/live/101/.
        assertEquals(101, records[0].path(0).path("channel").path("id").asLong());
    }

    /** Erik's records, as the server lists them to another of his devices. */
    private static JsonNode eriksRecords() {
        // Signs in as another device of the same account, with its own MAC address and serial
        // number. Lists the first page of up to 20 records, and payload.content holds that list.
        return ServerCalls.ask("stb", "{\"macAddress\":\"02:00:00:00:50:99\",\"serialNumber\":\"TEST-ERIK-RECORDS\",\"providerId\":\"tordanor\",\"userName\":\"erik\",\"password\":\"erik-pass\"}",
                "api/v3/library/records", "{\"page\":0,\"size\":20}").path("payload").path("content");
    }
}
