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

    when (status) {
        LibraryRequestRecordStatus.SCHEDULED -> {
            val stopTime = BaseTimeFilterEntity(
                timeStart = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()),
                timeOperator = LibraryRequestOperator.GTE.paramValue
            )
            scheduled = BaseStatusEntity(
                subType = LibraryStreamType.TV.paramValue,
                searchByName = search,
                stopTime = stopTime
            )
        }
        LibraryRequestRecordStatus.PENDING -> {
            pending = BaseStatusEntity(subType = LibraryStreamType.TV.paramValue, searchByName = search)

            val stopTime = BaseTimeFilterEntity(
                timeStart = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()),
                timeOperator = LibraryRequestOperator.LT.paramValue
            )
            scheduled = BaseStatusEntity(
                subType = LibraryStreamType.TV.paramValue,
                searchByName = search,
                stopTime = stopTime
            )
            retry = BaseStatusEntity(
                subType = LibraryStreamType.TV.paramValue,
                searchByName = search,
                lastRetryTime = BaseTimeFilterEntity(
                    timeStart = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())  - TimeUnit.HOURS.toSeconds(4L),
                    timeOperator = LibraryRequestOperator.GTE.paramValue
                )
            )

        }
        LibraryRequestRecordStatus.ERROR -> {
            error = BaseStatusEntity(subType = LibraryStreamType.TV.paramValue, searchByName = search)

            retry = BaseStatusEntity(
                subType = LibraryStreamType.TV.paramValue,
                searchByName = search,
                lastRetryTime = BaseTimeFilterEntity(
                    timeStart = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - TimeUnit.HOURS.toSeconds(4L),
                    timeOperator = LibraryRequestOperator.LT.paramValue
                )
            )
        }

        LibraryRequestRecordStatus.READY -> {
            ready = BaseStatusEntity(subType = LibraryStreamType.TV.paramValue, searchByName = search)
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
            sortBy = LibraryRequestSortBy.NAME.paramValue,
            sortOrder = it.paramValue
        )
        sort.add(sortName)
    }
    dateSort?.let {
        val sortDate = BaseSortFilterEntity(
            sortBy = LibraryRequestSortBy.ADDEDTIME.paramValue,
            sortOrder = it.paramValue
        )
        sort.add(sortDate)
    }
    if (nameSort == null && dateSort == null) {
        val sortId = BaseSortFilterEntity(
            sortBy = LibraryRequestSortBy.ID.paramValue,
            sortOrder = LibraryRequestSortOrder.ASC.paramValue
        )
        sort.add(sortId)
    }
    return sort
}
