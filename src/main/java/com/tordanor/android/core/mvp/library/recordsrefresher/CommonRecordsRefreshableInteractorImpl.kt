/*
 * Schedules a delayed re-fetch of a library record, either by record ID or through a catch-up
 * helper, and passes each result to registered upload listeners. Each request is wrapped in a
 * Runnable, stored under a string key in pendingRunnables and posted on a Handler three minutes
 * later, so a second request for the same key is dropped while one is waiting or in flight. When a
 * response arrives, the key is removed and recordUploadListener passes the outcome to every
 * listener in uploadListeners. A fetched record that is still PENDING is scheduled again, which
 * repeats every three minutes until its status changes.
 */
package com.tordanor.android.core.mvp.library.recordsrefresher

import android.os.Handler
import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.CatchupHelper
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.LibraryRecordStatus
import com.tordanor.android.core.data.recordsfilters.BaseFilterEntity
import com.tordanor.android.core.data.recordsfilters.BaseTimeFilterEntity
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.network.OnResponseListener
import com.tordanor.android.core.network.RequestEngine
import com.tordanor.android.core.network.RetrofitMigrationCallback
import com.tordanor.android.core.network.createSortParamForLibraryFilterRequest
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * appTordanor is passed to RequestEngine.getInstance each time a scheduled request runs.
 */
class CommonRecordsRefreshableInteractorImpl(val appTordanor: AppTordanor) : RecordsRefreshableInteractor {

    // Forwards every event to all registered upload listeners
    val recordUploadListener: RecordsRefreshableInteractor.RecordUploadListener = object : RecordsRefreshableInteractor.RecordUploadListener {
        override fun onEmptyResponseForCatchUpHelper(catchupHelper: CatchupHelper, response: Response<*>?) {
            for (listener in uploadListeners)
                listener.onEmptyResponseForCatchUpHelper(catchupHelper, response)
        }

        override fun onEmptyResponseForRecord(libraryRecordID: Int, response: Response<*>?) {
            for (listener in uploadListeners)
                listener.onEmptyResponseForRecord(libraryRecordID, response)
        }

        override fun onUnsuccessfulForCatchUpHelper(catchupHelper: CatchupHelper, throwable: Throwable?, response: Response<*>?) {
            for (listener in uploadListeners)
                listener.onUnsuccessfulForCatchUpHelper(catchupHelper, throwable, response)
        }

        override fun onUnsuccessfulForRecord(libraryRecordID: Int, throwable: Throwable?, response: Response<*>?) {
            for (listener in uploadListeners)
                listener.onUnsuccessfulForRecord(libraryRecordID, throwable, response)
        }

        override fun onLibraryRecordsUploadedForCatchUpHelper(catchupHelper: CatchupHelper, libraryRecord: LibraryRecord) {
            for (listener in uploadListeners)
                listener.onLibraryRecordsUploadedForCatchUpHelper(catchupHelper, libraryRecord)
        }

        override fun onLibraryRecordsUploaded(libraryRecord: LibraryRecord) {
            for (listener in uploadListeners)
                listener.onLibraryRecordsUploaded(libraryRecord)
        }

        override fun onAnnouncement() {
            for (listener in uploadListeners)
                listener.onAnnouncement()
        }
    }

    /**
     * Maps a key from getRunnableIdOfCatchUpHelper or getRunnableIdOfRecords to its scheduled
     * Runnable. An entry stays from scheduling until its response callback or
     * tryCancelAllRefreshRequests removes it, so a present key blocks duplicate scheduling.
     */
    val pendingRunnables: HashMap<String, Runnable> = HashMap()
    val uploadListeners: ArrayList<RecordsRefreshableInteractor.RecordUploadListener> = ArrayList()
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this object, and the delayed Runnables run on that thread.
     */
    val handler: Handler = Handler()

    override fun putRecordToRecordsRefreshingQueue(libraryRecordID: Int) {
        TODO("not implemented")
    }

    override fun putCatchUpHelperToRecordsRefreshingQueue(catchupHelper: CatchupHelper) {
        TODO("not implemented")
    }

    fun addRecordUploadListener(recordUploadListener: RecordsRefreshableInteractor.RecordUploadListener) {
        uploadListeners.add(recordUploadListener)
    }

    fun removeRecordUploadListener(recordUploadListener: RecordsRefreshableInteractor.RecordUploadListener) {
        uploadListeners.remove(recordUploadListener)
    }

    /**
     * For helper id 42 the key is "CatchUpHelper42". If that key is already present, the call does
     * nothing, even if the earlier request has already been sent and is waiting for its reply.
     */
    override fun refreshRecord(catchupHelper: CatchupHelper) {
        val catchupHelperKey = getRunnableIdOfCatchUpHelper(catchupHelper)
        if (!pendingRunnables.containsKey(catchupHelperKey)) {
            val runnable = getRequestUploadRunnable(catchupHelper)
            pendingRunnables[catchupHelperKey] = runnable
            handler.postDelayed(runnable, TimeUnit.MINUTES.toMillis(3))
        }
    }

    /**
     * Removing the callbacks stops only Runnables that have not started yet. A request already
     * sent still reaches its callback, which removes an absent key and still notifies listeners.
     */
    override fun tryCancelAllRefreshRequests() {
        for (runnable in pendingRunnables.values) {
            handler.removeCallbacks(runnable)
        }
        pendingRunnables.clear()
    }

    /**
     * Same dedup-and-delay scheme as the helper overload, but keyed as "LibraryRecord" plus the
     * ID, for example "LibraryRecord7".
     */
    override fun refreshRecord(libraryRecordID: Int) {
        val catchupHelperKey = getRunnableIdOfRecords(libraryRecordID)
        if (!pendingRunnables.containsKey(catchupHelperKey)) {
            val runnable = getUploadRecordRequestRunnable(libraryRecordID)
            pendingRunnables[catchupHelperKey] = runnable
            handler.postDelayed(runnable, TimeUnit.MINUTES.toMillis(3))
        }
    }


    /**
     * The Runnable is an instance of a separate class that receives this interactor and the ID.
     */
    private fun getUploadRecordRequestRunnable(libraryRecordID: Int): Runnable {
        return CommonRecordsRefreshableInteractorImplGetUploadRecordRequestRunnableClosure(this, libraryRecordID)
    }

    /**
     * The identity comparison works because the status is compared with an enum constant. A
     * PENDING record is scheduled under its record key, so polling continues every three minutes
     * until a fetch returns another status.
     */
    internal fun refreshRecordIfNeeded(libraryRecord: LibraryRecord) {
        if (libraryRecord.status === LibraryRecordStatus.PENDING)
            refreshRecord(libraryRecord.id.toInt())
    }

    /**
     * The helper either already holds a record, which is fetched by ID, or it is looked up by
     * channel and time window. Both paths remove the helper key before notifying listeners.
     */
    private fun getRequestUploadRunnable(catchupHelper: CatchupHelper): Runnable {
        return object : Runnable {
            override fun run() {
                val libraryRecord = catchupHelper.libraryRecord
                if (libraryRecord != null) {
                    val onLoadRecordCallback = object : RetrofitMigrationCallback<BaseResponseData<LibraryRecord>>() {
                        // Hands the forwarding listener to the callback base class.
                        override fun getOnResponseListener(): OnResponseListener? {
                            return recordUploadListener
                        }

                        override fun success(responseData: BaseResponseData<LibraryRecord>?, response: Response<*>?) {

                            // The key is removed first, so a listener reacting to this event can
                            // call refreshRecord with the same helper and get a new schedule
                            // instead of being ignored.
                            onRunnableResponseReceive(catchupHelper)
                            if (responseData != null && responseData.payload != null) {
                                recordUploadListener.onLibraryRecordsUploadedForCatchUpHelper(catchupHelper, responseData.payload)
                                // The follow-up refresh is stored under the record's own key, not
                                // the helper key.
                                refreshRecordIfNeeded(responseData.payload)
                            } else {
                                recordUploadListener.onEmptyResponseForCatchUpHelper(catchupHelper, response)
                            }
                        }

                        override fun failure(throwable: Throwable?, response: Response<*>?) {
                            onRunnableResponseReceive(catchupHelper)
                            recordUploadListener.onUnsuccessfulForCatchUpHelper(catchupHelper, throwable, response)
                        }

                    }
                    RequestEngine.getInstance(appTordanor).getLibraryRecord(libraryRecord.id.toInt(), onLoadRecordCallback)
                } else {
                    // Without a stored record, the lookup uses the helper's channel and its start
                    // and end times.
                    val onLoadRecordCallback = object : RetrofitMigrationCallback<BaseResponseData<Content<LibraryRecord>>>() {
                        override fun getOnResponseListener(): OnResponseListener? {
                            return recordUploadListener
                        }

                        override fun success(responseData: BaseResponseData<Content<LibraryRecord>>?, response: Response<*>?) {
                            onRunnableResponseReceive(catchupHelper)
                            // A null body, null payload, null content or empty list is each
                            // reported as an empty response rather than a failure.
                            if (responseData == null || responseData.payload == null || responseData.payload?.content == null || responseData.payload?.content?.isEmpty()!!) {
                                recordUploadListener.onEmptyResponseForCatchUpHelper(catchupHelper, response)
                            } else {
                                // Only the first element of the returned content is used. Any
                                // further matches are ignored.
                                recordUploadListener.onLibraryRecordsUploadedForCatchUpHelper(catchupHelper, responseData.payload?.content!![0])
                                refreshRecordIfNeeded(responseData.payload?.content!![0])
                            }
                        }

                        override fun failure(throwable: Throwable?, response: Response<*>?) {
                            onRunnableResponseReceive(catchupHelper)
                            recordUploadListener.onUnsuccessfulForCatchUpHelper(catchupHelper, throwable, response)
                        }
                    }

                    // The channel list holds a single ID. Start and end dates are converted from
                    // milliseconds to whole seconds, for example 90_500 ms becomes 90 s.
                    val contentFilter = BaseFilterEntity(object : ArrayList<Int>() {
                        init {
                            add(catchupHelper.channelId.toInt())
                        }
                    }, BaseTimeFilterEntity(TimeUnit.MILLISECONDS.toSeconds(catchupHelper.startDate.time)),
                            BaseTimeFilterEntity(TimeUnit.MILLISECONDS.toSeconds(catchupHelper.endDate.time)))
                    RequestEngine.getInstance(appTordanor).getLibraryRecords(FilterRequest(0, 1, createSortParamForLibraryFilterRequest(null, null), contentFilter), onLoadRecordCallback)
                }
            }
        }
    }

    /**
     * Called from both outcomes of a helper request, so that key can be scheduled again
     * afterwards.
     */
    internal fun onRunnableResponseReceive(catchupHelper: CatchupHelper) {
        pendingRunnables.remove(getRunnableIdOfCatchUpHelper(catchupHelper))
    }

    /**
     * Clears a record key. The shown code does not call this overload; the record Runnable class
     * receives this interactor and may call it.
     */
    internal fun onRunnableResponseReceive(libraryRecordID: Int) {
        pendingRunnables.remove(getRunnableIdOfRecords(libraryRecordID))
    }

    /**
     * The distinct prefixes keep a helper and a record with the same number apart: id 5 gives
     * "CatchUpHelper5" versus "LibraryRecord5".
     */
    private fun getRunnableIdOfCatchUpHelper(catchupHelper: CatchupHelper): String {
        return "CatchUpHelper" + catchupHelper.id
    }

    private fun getRunnableIdOfRecords(recordId: Int): String {
        return "LibraryRecord" + recordId
    }

}
