/*
 * Two tests sign the same account in under different device IDs, switch the bottom navigation to
 * the library tab and wait for all seven records before choosing an entry in one of two
 * drop-downs. The status test then checks only the adapter's item count, while the sort test reads
 * the names shown at the first two adapter positions through the name helper. Each drop-down is
 * clicked open first, and its entries are waited for before one is clicked.
 */
package com.tordanor.android.mobile.ui.library;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The library tab lists the account's records; choosing a status in the status filter lists only the records in that status; the name sort orders them. */
@RunWith(TordanorTestRunner.class)
public class LibraryTabTest {

    /**
     * The count and the name "Evening Debate" are both waited for, so the filter is used only once
     * the list is loaded and laid out.
     */
    @Test
    public void statusFilterListsOnlyTheRecordsInThatStatus() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("library-tab-phone", "tordanor", "anna", "anna-pass");
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.library_item_id);
        RecyclerView list = main.findViewById(R.id.library_list);
        // anna's seven records (501-507)
        Screens.waitUntil("the account's records", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7 && Screens.shows(list, "Evening Debate"));

        // The drop-down view is looked up only after the filter is clicked, then waited on until
        // it shows "Ready".
        main.findViewById(R.id.library_status_filter).performClick();
        View statuses = main.findViewById(R.id.library_status_filter_drop_down);
        Screens.waitUntil("the statuses", () -> Screens.shows(statuses, "Ready"));
        // The entry is clicked through its string resource, while the wait above matched the shown
        // text "Ready".
        Screens.byText(statuses, R.string.mob_library_spinner_value_status_ready).performClick();
        // the two ready ones (501, 502)
        Screens.waitUntil("the ready records", () -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void nameSortListsTheRecordsByName() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("library-sort-phone", "tordanor", "anna", "anna-pass");
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.library_item_id);
        RecyclerView list = main.findViewById(R.id.library_list);
        // All seven records are waited for so the sort acts on the full set rather than on a list
        // still loading.
        Screens.waitUntil("the account's records", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7);

        main.findViewById(R.id.library_name_filter).performClick();
        View names = main.findViewById(R.id.library_name_filter_drop_down);
        Screens.waitUntil("the name orders", () -> Screens.shows(names, "Name A-Z"));
        Screens.byText(names, R.string.mob_library_spinner_value_name_asc_sort).performClick();
        // name returns null for a position without a view holder, so this check stays false until
        // both positions are laid out, and then needs "Animal Tales" first and "Evening Debate"
        // second.
        Screens.waitUntil("the records by name", () -> "Animal Tales".equals(name(list, 0)) && "Evening Debate".equals(name(list, 1)));
    }

    /**
     * Reads the programme name on the card at an adapter position, or null when that position has
     * no view holder yet, which a literal's equals treats as a mismatch.
     */
    private static String name(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.library_item_programme_name)).getText().toString();
    }
}
