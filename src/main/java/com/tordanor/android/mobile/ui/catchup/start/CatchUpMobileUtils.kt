package com.tordanor.android.mobile.ui.catchup.start

import android.support.v7.widget.RecyclerView
import com.tordanor.android.core.data.CatchupHelper
import com.tordanor.android.core.data.LibraryRecord
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * Drops the removed library records from the catch-up programmes holding them, marks those programmes with the
 * refreshing time (so that their rows are bound again) and redraws the list.
 */
fun removeItems(dataStorage: HashMap<Long, HashMap<Date, ArrayList<CatchupHelper>>?>, removedRecords: List<LibraryRecord>,
                recyclerView: RecyclerView, catchUpLastRefreshingTime: Long) {
    val removedIds = removedRecords.map { it.id }.toSet()
    var changed = false
    for (catchUpData in dataStorage.values) {
        if (catchUpData == null) continue
        for (catchupHelpers in catchUpData.values) {
            for (catchupHelper in catchupHelpers) {
                val record = catchupHelper.libraryRecord
                if (record != null && removedIds.contains(record.id)) {
                    catchupHelper.libraryRecord = null
                    catchupHelper.catchUpLastRefreshingTime = catchUpLastRefreshingTime
                    changed = true
                }
            }
        }
    }
    if (changed) {
        recyclerView.adapter?.notifyDataSetChanged()
    }
}
