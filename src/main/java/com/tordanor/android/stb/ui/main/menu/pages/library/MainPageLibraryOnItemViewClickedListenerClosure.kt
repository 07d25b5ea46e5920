/*
 * Opens the library play screen when a record in the main page library grid is clicked, but only
 * for records whose status is READY; any other status does nothing.
 */
package com.tordanor.android.stb.ui.main.menu.pages.library

import android.support.v17.leanback.widget.OnItemViewClickedListener
import android.support.v17.leanback.widget.Presenter
import android.support.v17.leanback.widget.Row
import android.support.v17.leanback.widget.RowPresenter
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.LibraryRecordStatus
import com.tordanor.android.stb.ui.library.play.LibraryPlayActivity
import com.tordanor.android.stb.ui.library.start.LibraryActivity

internal class MainPageLibraryOnItemViewClickedListenerClosure(private val library: MainPageLibrary) : OnItemViewClickedListener {

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        // The grid holds only LibraryRecord items from MainPageLibrary; any other item would make
        // this cast throw.
        val record = item as LibraryRecord

        if (record.status == LibraryRecordStatus.READY) {
            // Passes LIBRARY_RECORDS_ON_MAIN_PAGE, no name sort and the RECENTLY date sort, with
            // null as the last argument.
            LibraryPlayActivity.moveToLibraryPlayScreen(library.context,
                    record, 0, LIBRARY_RECORDS_ON_MAIN_PAGE, LibraryActivity.NameSortParamValue.NONE,
                    LibraryActivity.DateSortParamValue.RECENTLY, null)
        }
    }
}
