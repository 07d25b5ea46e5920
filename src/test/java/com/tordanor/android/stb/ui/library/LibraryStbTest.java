/*
 * Signs a box into carla's account and opens the library. It checks the listed names after each
 * step: no filter, the ready status filter, a reset followed by the ascending name sort, and the
 * deletion of the third row. Each check waits until the grid shows exactly the expected names in
 * order. The last step also asks the server directly, as carla's registered box, to confirm that
 * the deleted record is gone.
 */
package com.tordanor.android.stb.ui.library;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.ServerCalls;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.stb.ui.InitStbActivity;
import com.tordanor.android.stb.ui.library.start.LibraryActivity;
import com.tordanor.android.stb.ui.main.MainStbActivity;
import com.tordanor.android.stb.ui.main.StbRemote;
import com.tordanor.android.stb.ui.main.menu.wrapper.MainMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * S12: the main menu's library item opens the library, which lists the account's records (carla's: 508, 521, 522);
 * the status filter lists only the records in that status, the name sort orders them, and a record deleted with
 * the confirmation is gone from the server.
 */
@RunWith(TordanorTestRunner.class)
@Config(qualifiers = "television")
public class LibraryStbTest {

    @Test
    public void filterSortAndDeleteChangeTheListedRecords() throws Exception {
        // Link code 333333 with the provider northwind gives carla's account.
        Screens.startBoxWithLinkCode(InitStbActivity.class, "stb-s12", "333333", "northwind");
        MainStbActivity main = Screens.next(MainStbActivity.class);
        StbRemote.clickMenuItem(main, MainMenuItem.LIBRARY);

        LibraryActivity library = Screens.next(LibraryActivity.class);
        RecyclerView grid = library.findViewById(R.id.library_list);
        // The unsorted list shows all three records, in the server's order.
        waitForNames(grid, "Business Today", "Animal Tales", "Goals and Highlights");

        library.findViewById(R.id.library_status_filter).performClick();
        // The dropdown entry is chosen with the remote's OK key instead of a click.
        ok(Screens.byText(library.findViewById(R.id.library_status_dropdown_list), R.string.stb_library_spinner_value_status_ready));
        waitForNames(grid, "Business Today");

        // Reset clears the status filter, so the name sort below lists all three records again.
        library.findViewById(R.id.library_reset_button).performClick();
        library.findViewById(R.id.library_name_filter).performClick();
        ok(Screens.byText(library.findViewById(R.id.library_name_dropdown_list), R.string.stb_library_spinner_value_name_asc_sort));
        waitForNames(grid, "Animal Tales", "Business Today", "Goals and Highlights");

        // After the ascending sort, position 2 holds "Goals and Highlights", record 522.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.stb_lib_row_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row leaves the list once the confirmation dialog's positive button is pressed.
        waitForNames(grid, "Animal Tales", "Business Today");
        // The list changing on screen does not show that the server deleted the record, so the
        // server is polled until the record's id is gone from its answer.
        Screens.waitUntil("the server to drop record 522", () -> !carlasRecordsOnTheServer().contains("\"id\":522"));
    }

    /**
     * Sends key down and then key up for DPAD_CENTER, as the remote's OK does. Some views react
     * only to the full pair.
     */
    private static void ok(View view) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    /**
     * Equality demands the same count and the same order, so an extra, missing or misplaced row
     * keeps the wait going.
     */
    private static void waitForNames(RecyclerView grid, String... expected) throws Exception {
        Screens.waitUntil("the records " + Arrays.toString(expected), () -> names(grid).equals(Arrays.asList(expected)));
    }

    /**
     * Returns null if any adapter position has no view holder yet. Null never equals the expected
     * list, so the wait continues. For example, with three items and position 2 not laid out, the
     * result is null.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                return null;
            }
            // Each row's name is read from its programme-name TextView.
            names.add(((TextView) holder.itemView.findViewById(R.id.stb_lib_row_programme_name)).getText().toString());
        }
        return names;
    }

    /** The records the server holds for carla, asked as her registered box (NWC-STB-0004). */
    private static String carlasRecordsOnTheServer() {
        // The box is identified by MAC address and serial number. The answer is searched as text
        // for the record's id.
        return ServerCalls.ask("stb", "{\"macAddress\":\"02:00:00:00:30:01\",\"serialNumber\":\"NWC-STB-0004\"}",
                "api/v3/library/records", "{\"page\":0,\"size\":100}").toString();
    }
}
