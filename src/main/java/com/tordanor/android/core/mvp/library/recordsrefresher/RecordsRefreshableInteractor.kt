/*
 * Contract for refreshing library records, keyed either by integer id or by a CatchupHelper,
 * started at once or placed in a queue, with an attempt to cancel pending requests. Results arrive
 * through RecordUploadListener, which has per-id and per-CatchupHelper forms of the uploaded,
 * unsuccessful and empty-response callbacks.
 */
package com.tordanor.android.core.mvp.library.recordsrefresher

import com.tordanor.android.core.data.CatchupHelper
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.network.OnResponseListener
import retrofit2.Response

interface RecordsRefreshableInteractor {
    fun refreshRecord(libraryRecordID: Int)
    fun refreshRecord(catchupHelper: CatchupHelper)
    fun putRecordToRecordsRefreshingQueue(libraryRecordID: Int)
    fun putCatchUpHelperToRecordsRefreshingQueue(catchupHelper: CatchupHelper)
    fun tryCancelAllRefreshRequests()

    interface RecordUploadListener : OnResponseListener {
        fun onLibraryRecordsUploaded(libraryRecord: LibraryRecord)
        fun onLibraryRecordsUploadedForCatchUpHelper(catchupHelper: CatchupHelper, libraryRecord: LibraryRecord)
        // Throwable and response default to null, so a failure can be reported with neither.
        fun onUnsuccessfulForRecord(libraryRecordID: Int, throwable: Throwable? = null, response: Response<*>? = null)
        fun onUnsuccessfulForCatchUpHelper(catchupHelper: CatchupHelper, throwable: Throwable? = null, response: Response<*>? = null)
        fun onEmptyResponseForRecord(libraryRecordID: Int, response: Response<*>?)
        fun onEmptyResponseForCatchUpHelper(catchupHelper: CatchupHelper, response: Response<*>?)
    }
}
