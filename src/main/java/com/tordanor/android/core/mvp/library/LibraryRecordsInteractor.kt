/*
 * Defines how library records are loaded, created and removed. The outcome of each call is
 * delivered through the nested OnLoadFinished callbacks, which extend the shared network
 * OnResponseListener.
 */
package com.tordanor.android.core.mvp.library

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.BaseEntity
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.network.OnResponseListener
import retrofit2.Response

interface LibraryRecordsInteractor {
    interface OnLoadFinished : OnResponseListener {
        fun onRecordsLoaded(records: List<LibraryRecord>)
        /**
         * This is the only callback with a default empty body, so implementers may leave empty
         * results unhandled.
         */
        fun onEmptyResponse() {}
        fun onRecordsStartIsSuccess(responseData: BaseEntity)
        fun onRecordsStartFailed(throwable: Throwable?, response: Response<*>?)
        fun onRecordSuccessReceived(responseData: LibraryRecord)
        fun onUnsuccessful(response: Response<*>)
        fun onError(throwable: Throwable?)
        fun onRemovedRecords()
        fun onRemoveRecordsStartFailed(throwable: Throwable?, response: Response<*>?)
    }

    fun loadRecord(app: AppTordanor, recordId: Long)
    fun loadRecords(app: AppTordanor, requestBody: FilterRequest)
    /**
     * Creates a record from channel, catch-up and programme ids. The overload below takes a
     * channel and a start/end time range instead, and its channelId is an Int rather than a Long.
     */
    fun sendRecordCreateRequest(app: AppTordanor, channelId: Long, catchUpId: Int, programmeId: Long)
    fun sendRecordCreateRequest(app: AppTordanor, channelId: Int, startTime: Long, endTime: Long)
    fun sendRemoveRecordsRequest(app: AppTordanor, libraryRecords: List<LibraryRecord>)
}
