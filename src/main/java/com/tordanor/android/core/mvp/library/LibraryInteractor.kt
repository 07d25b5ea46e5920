/*
 * Declares what the library screen asks of its data layer and the OnLoadFinished callbacks through
 * which results come back. That covers paged loading of records under a filter, stopping that
 * paging, and removing or creating recordings.
 */
package com.tordanor.android.core.mvp.library

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.BaseEntity
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.network.OnResponseListener
import retrofit2.Response

interface LibraryInteractor {

    /**
     * In the implementation this only stores the filter; startPagination has to follow before
     * anything is fetched.
     */
    fun loadLibraryRecords(app: AppTordanor, requestBody: FilterRequest)

    fun startPagination(app: AppTordanor, startPage: Int)

    fun removePages(lastCompleteLoadedPage: Int)

    fun unSubscribe()

    fun sendRemoveRecordsRequest(app: AppTordanor, libraryRecord: LibraryRecord)

    fun sendRemoveRecordsRequest(app: AppTordanor, libraryRecords: List<LibraryRecord>)

    fun sendCreateRecordRequest(app: AppTordanor, libraryRecord: LibraryRecord)

    interface OnLoadFinished: OnResponseListener {
        fun onError(throwable: Throwable?)
        fun onUnsuccessful(response: Response<*>)
        fun onEmptyResponse()
        fun onPageLoaded()
        fun onRemovedRecords()
        fun onRecordsStartIsSuccess(payload: BaseEntity?)
        fun onRecordsStartFailed(throwable: Throwable?, response: Response<*>?)
    }

}
