/*
 * Builds the status filters and the sort list for a library filter request.
 * createStatusesForLibraryFilterRequest maps one requested record status to a Statuses object in
 * which only the matching slots are filled. Each filled slot is limited to TV streams and the
 * search text, and some also carry time filters computed from the current clock.
 * createSortParamForLibraryFilterRequest turns optional name and date orders into sort entries.
 * The two functions share no state and can be called in any order.
 */
package com.tordanor.android.core.network

import com.tordanor.android.core.data.recordsfilters.BaseSortFilterEntity
import com.tordanor.android.core.data.recordsfilters.BaseStatusEntity
import com.tordanor.android.core.data.recordsfilters.BaseTimeFilterEntity
import com.tordanor.android.core.data.recordsfilters.Statuses
import java.util.concurrent.TimeUnit

fun createStatusesForLibraryFilterRequest(status: LibraryRequestRecordStatus, search: String?): Statuses {
    var error: BaseStatusEntity? = null
    var pending: BaseStatusEntity? = null
    var scheduled: BaseStatusEntity? = null
    var retry: BaseStatusEntity? = null
    var ready: BaseStatusEntity? = null

    // SCHEDULED asks for items whose stop time is now or later. PENDING combines plain pending
    // items, scheduled items whose stop time has already passed, and retry items last retried
    // within the past four hours. ERROR combines error items with retry items whose last retry is
    // older than four hours. RETRY reaches the empty else branch, so all five slots stay null.
    when (status) {
        LibraryRequestRecordStatus.SCHEDULED -> {
            val stopTime = BaseTimeFilterEntity(
                timeSec = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()),
                operator = LibraryRequestOperator.GTE.paramValue
            )
            scheduled = BaseStatusEntity(
                streamType = LibraryStreamType.TV.paramValue,
                searchStr = search,
                stopTimeFilter = stopTime
            )
        }
        LibraryRequestRecordStatus.PENDING -> {
            pending = BaseStatusEntity(streamType = LibraryStreamType.TV.paramValue, searchStr = search)

            val stopTime = BaseTimeFilterEntity(
                timeSec = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()),
                operator = LibraryRequestOperator.LT.paramValue
            )
            scheduled = BaseStatusEntity(
                streamType = LibraryStreamType.TV.paramValue,
                searchStr = search,
                stopTimeFilter = stopTime
            )
            // The cutoff is now minus 14400 seconds. For example, at now = 100000 s this filter
            // asks for a lastRetryTime of at least 85600.
            retry = BaseStatusEntity(
                streamType = LibraryStreamType.TV.paramValue,
                searchStr = search,
                lastRetryTimeFilter = BaseTimeFilterEntity(
                    timeSec = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())  - TimeUnit.HOURS.toSeconds(4L),
                    operator = LibraryRequestOperator.GTE.paramValue
                )
            )

        }
        LibraryRequestRecordStatus.ERROR -> {
            error = BaseStatusEntity(streamType = LibraryStreamType.TV.paramValue, searchStr = search)

            retry = BaseStatusEntity(
                streamType = LibraryStreamType.TV.paramValue,
                searchStr = search,
                lastRetryTimeFilter = BaseTimeFilterEntity(
                    timeSec = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.HOURS.toSeconds(4L),
                    operator = LibraryRequestOperator.LT.paramValue
                )
            )
        }

        LibraryRequestRecordStatus.READY -> {
            ready = BaseStatusEntity(streamType = LibraryStreamType.TV.paramValue, searchStr = search)
        }

        else -> {
        }
    }
    return Statuses(
        error = error,
        pending = pending,
        ready = ready,
        scheduled = scheduled,
        retry = retry
    )

}

fun createSortParamForLibraryFilterRequest(
    nameSort: LibraryRequestSortOrder?,
    dateSort: LibraryRequestSortOrder?
): List<BaseSortFilterEntity>? {
    val sort = mutableListOf<BaseSortFilterEntity>()
    nameSort?.let {
        val sortName = BaseSortFilterEntity(
            property = LibraryRequestSortBy.NAME.paramValue,
            direction = it.paramValue
        )
        sort.add(sortName)
    }
    dateSort?.let {
        val sortDate = BaseSortFilterEntity(
            property = LibraryRequestSortBy.ADDEDTIME.paramValue,
            direction = it.paramValue
        )
        sort.add(sortDate)
    }
    // Sorting falls back to id ascending only when neither order is given, so the returned list is
    // never empty. When both orders are given, name comes before added time.
    if (nameSort == null && dateSort == null) {
        val sortId = BaseSortFilterEntity(
            property = LibraryRequestSortBy.ID.paramValue,
            direction = LibraryRequestSortOrder.ASC.paramValue
        )
        sort.add(sortId)
    }
    return sort
}
