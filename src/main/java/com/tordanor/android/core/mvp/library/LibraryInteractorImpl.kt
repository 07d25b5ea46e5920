/*
 * Implements the library interactor by wiring a PaginationEngine to a request object that reads
 * pages of library records with the stored filter, delivering pages to the data keeper on the main
 * thread. loadLibraryRecords has to come before startPagination, since the request object only
 * carries the filter it was last given. Removal and record creation go straight to RequestEngine.
 * Their outcomes, like paging errors and empty pages, go to the optional OnLoadFinished listener
 * held in a field.
 */
package com.tordanor.android.core.mvp.library

import android.util.Log
import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.BaseEntity
import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.network.OnResponseListener
import com.tordanor.android.core.network.RequestEngine
import com.tordanor.android.core.network.RetrofitMigrationCallback
import com.tordanor.android.core.network.TordanorServerException
import com.tordanor.android.core.ui.common.pagination.DataKeeper
import com.tordanor.android.core.ui.common.pagination.DataLoader
import com.tordanor.android.core.ui.common.pagination.engine.PaginationEngine
import okhttp3.ResponseBody
import retrofit2.Response
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class LibraryInteractorImpl(
        private var onLoadFinished: LibraryInteractor.OnLoadFinished?,
        private val dataLoader: DataLoader,
        private val dataKeeper: DataKeeper<BaseResponseData<Content<LibraryRecord>>>,
        private val itemsOnPageCount: Int
) : LibraryInteractor {

    private var paginationEngine: PaginationEngine<BaseResponseData<Content<LibraryRecord>>>? = null

    private var pagingSubscription: Subscription? = null

    /**
     * One request object is reused by every engine startPagination builds, so a filter set once
     * survives restarts of paging.
     */
    private val libDoRequest: LibraryDoRequestAbs = object : LibraryDoRequestAbs() {

        override fun response(content: Any?) {
            // onPageLoaded fires before the emptiness check, so an empty page produces
            // onPageLoaded and then onEmptyResponse.
            onLoadFinished?.onPageLoaded()

            val response = content as BaseResponseData<Content<LibraryRecord>>
            if (response.payload.content.isEmpty()) {
                onLoadFinished?.onEmptyResponse()
            }
        }

        override fun error(e: Throwable) {
            // Paging stops on any failure, and a new startPagination call is needed to resume.
            unSubscribe()

            // Server exceptions carry an HTTP response and go to onUnsuccessful; every other
            // throwable goes to onError.
            if (e is TordanorServerException) {
                val errorResponse = (e as TordanorServerException).errorResponse
                onLoadFinished?.onUnsuccessful(errorResponse)
            } else {
                onLoadFinished?.onError(e)
            }
        }

        override fun getOnResponseListener(): OnResponseListener? {
            return this@LibraryInteractorImpl.onLoadFinished
        }

    }

    override fun loadLibraryRecords(app: AppTordanor, requestBody: FilterRequest) {
        libDoRequest.setParams(requestBody)
    }

    override fun startPagination(app: AppTordanor, startPage: Int) {
        // Cancels the earlier subscription before the field is replaced, so the previous engine
        // stops feeding the data keeper.
        unSubscribe()

        paginationEngine = PaginationEngine(app, dataLoader, libDoRequest, itemsOnPageCount, startPage)
        val subscriber = paginationEngine!!.createSubscriber(dataKeeper)
        // The subscriber receives pages on the Android main thread.
        pagingSubscription = paginationEngine!!.getPagingObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }

    override fun removePages(lastCompleteLoadedPage: Int) {
        // Does nothing when paging was never started.
        paginationEngine?.removePageFromPlannedRequest(lastCompleteLoadedPage)
    }

    override fun unSubscribe() {
        // Skips when nothing was subscribed or the subscription has already ended, so repeated
        // calls do no harm.
        if (pagingSubscription != null && !pagingSubscription!!.isUnsubscribed())
            pagingSubscription!!.unsubscribe()
    }

    override fun sendRemoveRecordsRequest(app: AppTordanor, libraryRecord: LibraryRecord) {
        RequestEngine.getInstance(app).sendRemoveRecordsRequest(libraryRecord.id, onLibraryRemoveCallBack)
    }

    override fun sendRemoveRecordsRequest(app: AppTordanor, libraryRecords: List<LibraryRecord>) {
        RequestEngine.getInstance(app).sendRemoveRecordsRequest(libraryRecords, onLibraryRemoveCallBack)
    }

    override fun sendCreateRecordRequest(app: AppTordanor, libraryRecord: LibraryRecord) {
        // Sends the record's channel id as an Int together with its start and stop times; the
        // outcome arrives in onLibraryRecordSaveCallback.
        RequestEngine.getInstance(app).startProgrammeRecord(libraryRecord.channel.id.toInt(),
                libraryRecord.start,
                libraryRecord.stop,
                onLibraryRecordSaveCallback)
    }

    /**
     * Success and failure both end in onRemovedRecords, so the listener is notified either way; a
     * failure is also logged with its error response.
     */
    private val onLibraryRemoveCallBack = object : RetrofitMigrationCallback<ResponseBody>() {
        override fun success(responseData: ResponseBody?, response: Response<*>?) {
            onLoadFinished?.onRemovedRecords()
        }

        override fun failure(throwable: Throwable?, error: Response<*>?) {
            onLoadFinished?.onRemovedRecords()
            Log.e(RequestEngine.NETWORK_TAG, " lib remove records $error")
        }

        override fun getOnResponseListener(): OnResponseListener? {
            return this@LibraryInteractorImpl.onLoadFinished
        }
    }

    private val onLibraryRecordSaveCallback = object : RetrofitMigrationCallback<BaseResponseData<BaseEntity>>() {
        override fun getOnResponseListener(): OnResponseListener? {
            return this@LibraryInteractorImpl.onLoadFinished
        }

        override fun success(responseData: BaseResponseData<BaseEntity>?, response: Response<*>?) {

            // A successful call with a null body is treated as failed and reported with no
            // throwable but with the response.
            if (responseData != null) {
                onLoadFinished?.onRecordsStartIsSuccess(responseData.payload)
            } else {
                onLoadFinished?.onRecordsStartFailed(null, response)
            }
        }

        override fun failure(throwable: Throwable?, response: Response<*>?) {
            onLoadFinished?.onRecordsStartFailed(throwable, response)
        }
    }

}
