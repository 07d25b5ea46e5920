package com.tordanor.android.mobile.ui.library;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.R;
import com.tordanor.android.Screens;
import com.tordanor.android.TordanorTestRunner;
import com.tordanor.android.mobile.ui.InitMobileActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

/**
 * In edit mode two checked records are deleted on the server, and a failed record's retry reaches the server
 * (its "try again" stays gone after a refresh).
 */
@RunWith(TordanorTestRunner.class)
public class LibraryEditTest {

    @Test
    public void twoCheckedRecordsAreDeletedAndAFailedOneIsRetried() throws Exception {
        MainActivityMobile main = Screens.signInOnPhone("library-edit-phone", "tordanor", "anna", "anna-pass");

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.library_item_id);
        RecyclerView list = main.findViewById(R.id.library_list);
        // The wait needs the seven records and also a bound first row, because record() reads
        // bound rows.
        Screens.waitUntil("the account's records", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7 && item(list, 0) != null);

        // 507 failed four hours ago and more: its card offers to try again; tapping it retries the record
        View failed = record(list, "Animal Tales");
        // The retry offer shows only on the card of the record that failed long enough ago.
        Screens.waitUntil("the retry offer", () -> failed.findViewById(R.id.library_item_try_again).getVisibility() == View.VISIBLE);
        failed.findViewById(R.id.library_item_record_layout).performClick();

        // Edit mode brings up the remove checkboxes.
        main.findViewById(R.id.library_edit_button).performClick();
        record(list, "Evening Debate").findViewById(R.id.library_item_remove_checkbox).performClick();
        record(list, "Midnight Heist").findViewById(R.id.library_item_remove_checkbox).performClick();
        main.findViewById(R.id.library_remove_button).performClick();
        // Nothing is deleted until the confirmation dialog is accepted.
        Screens.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.string.mob_library_dialog_positive).performClick();

        // the app started again lists what the server holds: five records, and the retried one no longer offers to try again
        Screens.launch(InitMobileActivity.class);
        MainActivityMobile again = Screens.next(MainActivityMobile.class);
        ((BottomNavigationView) again.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.string.library_item_id);
        RecyclerView fresh = again.findViewById(R.id.library_list);
        Screens.waitUntil("the records left", () -> fresh.getAdapter() != null && fresh.getAdapter().getItemCount() == 5 && item(fresh, 0) != null);
        assertNotEquals(View.VISIBLE, record(fresh, "Animal Tales").findViewById(R.id.library_item_try_again).getVisibility());
        for (String deleted : new String[] {"Evening Debate", "Midnight Heist"}) {
            // record() throws AssertionError when no card has the name, so each throw shows a
            // deletion.
            assertThrows(AssertionError.class, () -> record(fresh, deleted));
        }
    }

    /**
     * The result is null when that position has no bound row, such as one scrolled out of view.
     */
    private static View item(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The card of the named record, scrolled into view. */
    private static View record(RecyclerView list, String name) throws Exception {
        // The list binds only rows near the screen, so each position is scrolled into view before
        // its card is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Screens.idle();
            View card = item(list, i);
            // contentEquals compares the name with the TextView's CharSequence without converting
            // it to a String.
            if (card != null && name.contentEquals(((TextView) card.findViewById(R.id.library_item_programme_name)).getText())) {
                return card;
            }
        }
        throw new AssertionError("no record " + name);
    }
}
