/*
 * Asks for confirmation before deleting a library record: the clicked view's tag carries the
 * LibraryRecord. On the positive button, the adapter's presenter is asked to remove the record,
 * and the adapter's own list and pages are updated locally.
 */
package com.tordanor.android.stb.ui.library.start.grid

import android.app.AlertDialog
import android.view.View
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.stb.R

internal class LibraryAdapterOnDeleteRecordClosure(private val adapter: LibraryAdapter) : View.OnClickListener {

    override fun onClick(v: View) {
        val builder = AlertDialog.Builder(adapter.context, R.style.MyDialogTheme)
                .setTitle(adapter.dialogMessage)
                .setPositiveButton(adapter.yesButton) { _, _ ->
                    val record = v.tag as LibraryRecord
                    adapter.libraryPresenter?.sendRemoveRecordsRequest(record)
                    // The index is read before the removal so that notifyItemRemoved gets the
                    // record's old position.
                    val pos = adapter.recordList.indexOf(record)
                    adapter.recordList.remove(record)

                    adapter.removeCorruptedPages()
                    adapter.notifyItemRemoved(pos)
                }
                .setNegativeButton(adapter.noButton) { dialog, _ -> dialog.cancel() }
        val alertDialog = builder.create()
        alertDialog.show()
        // getButton returns the buttons only after the dialog has been shown, so the all-caps
        // override has to come after show.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
    }
}
