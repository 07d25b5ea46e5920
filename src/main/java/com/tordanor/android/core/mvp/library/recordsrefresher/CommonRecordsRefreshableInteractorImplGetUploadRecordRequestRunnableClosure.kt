/*
 * Fetches one library record by id through RequestEngine and routes the outcome to the
 * interactor's recordUploadListener. Whatever the result, impl.onRunnableResponseReceive gets the
 * id first; a success carrying a payload is then reported as uploaded and handed to
 * refreshRecordIfNeeded, a success without one is reported as empty, and a failure is reported as
 * unsuccessful with its throwable and response.
 */
package com.tordanor.android.core.mvp.library.recordsrefresher

import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.network.RequestEngine
import com.tordanor.android.core.network.RetrofitMigrationCallback
import retrofit2.Response

internal class CommonRecordsRefreshableInteractorImplGetUploadRecordRequestRunnableClosure(
        private val impl: CommonRecordsRefreshableInteractorImpl,
        private val libraryRecordId: Int
) : Runnable {

    override fun run() {
        val onLoadRecordCallback = object : RetrofitMigrationCallback<BaseResponseData<LibraryRecord>>() {
            // The callback's response listener is the same object that receives the per-record
            // calls below.
            override fun getOnResponseListener() = impl.recordUploadListener

            override fun success(responseData: BaseResponseData<LibraryRecord>?, response: Response<*>?) {
                impl.onRunnableResponseReceive(libraryRecordId)

                // A null body and a body with a null payload are both treated as an empty response
                // for this id.
                if (responseData != null && responseData.payload != null) {
                    impl.recordUploadListener.onLibraryRecordsUploaded(responseData.payload!!)
                    impl.refreshRecordIfNeeded(responseData.payload!!)
                } else {
                    impl.recordUploadListener.onEmptyResponseForRecord(libraryRecordId, response)
                }
            }

            override fun failure(throwable: Throwable?, response: Response<*>?) {
                impl.onRunnableResponseReceive(libraryRecordId)
                impl.recordUploadListener.onUnsuccessfulForRecord(libraryRecordId, throwable, response)
            }
        }

        RequestEngine.getInstance(impl.appTordanor).getLibraryRecord(libraryRecordId, onLoadRecordCallback)
    }
}
