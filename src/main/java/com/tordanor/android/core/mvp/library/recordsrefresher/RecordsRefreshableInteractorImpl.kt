/*
 * Schedules delayed server lookups of library records, either by record id or by a catch-up
 * helper, and reports each outcome to the listener passed to the constructor. Both refreshRecord
 * overloads post a runnable to a Handler after REFRESH_DELAY_TIME_IN_MIN and track it in
 * pendingRunnables under a prefixed string key, so each key has at most one queued or in-flight
 * lookup. Each response callback first drops its key, then notifies the listener, then calls
 * refreshRecordIfNeeded. That call queues the record again by id while the server still reports it
 * PENDING. tryCancelAllRefreshRequests empties the queue.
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
import java.util.concurrent.TimeUnit

class RecordsRefreshableInteractorImpl(
    val appTordanor: AppTordanor,
    val recordUploadListener: RecordsRefreshableInteractor.RecordUploadListener
) : RecordsRefreshableInteractor {

    /**
     * Constructed without a Looper argument, so runnables run on the looper of the thread that
     * builds this interactor.
     */
    val handler = Handler()
    /**
     * Keyed by getRunnableIdOfCatchUpHelper or getRunnableIdOfRecords. An entry lives from
     * scheduling until its request's success or failure callback, not only until the runnable
     * starts, so a key stays blocked while its request is in flight.
     */
    val pendingRunnables: HashMap<String, Runnable> = hashMapOf<String, Runnable>()

    override fun putRecordToRecordsRefreshingQueue(libraryRecordID: Int) {
        TODO("not implemented")
    }

    override fun putCatchUpHelperToRecordsRefreshingQueue(catchupHelper: CatchupHelper) {
        TODO("not implemented")
    }

    override fun refreshRecord(catchupHelper: CatchupHelper) {
        // A repeat call for a helper whose key is still present is ignored, so the delay is not
        // restarted; the 3 minute delay converts to 180,000 ms.
        val catchupHelperKey = getRunnableIdOfCatchUpHelper(catchupHelper)
        if (!pendingRunnables.containsKey(catchupHelperKey)) {
            val runnable = getRequestUploadRunnable(catchupHelper)
            pendingRunnables[catchupHelperKey] = runnable
            handler.postDelayed(runnable, TimeUnit.MINUTES.toMillis(REFRESH_DELAY_TIME_IN_MIN.toLong()))
        }
    }

    override fun tryCancelAllRefreshRequests() {
        // Handler.removeCallbacks drops only runnables still waiting. A request already sent still
        // gets its callback, which notifies the listener and can queue a PENDING record again
        // after the clear.
        for (runnable in pendingRunnables.values) {
            handler.removeCallbacks(runnable)
        }
        pendingRunnables.clear()
    }

    override fun refreshRecord(libraryRecordID: Int) {
        // Same deduplication as the helper overload but under the record key: id 42 maps to
        // "LibraryRecord42", which cannot collide with the helper key "CatchUpHelper42".
        val catchupHelperKey = getRunnableIdOfRecords(libraryRecordID)
        if (!pendingRunnables.containsKey(catchupHelperKey)) {
            val runnable = getUploadRecordRequestRunnable(libraryRecordID)
            pendingRunnables[catchupHelperKey] = runnable
            handler.postDelayed(runnable, TimeUnit.MINUTES.toMillis(REFRESH_DELAY_TIME_IN_MIN.toLong()))
        }
    }

    private fun getUploadRecordRequestRunnable(libraryRecordID: Int): Runnable {
        return Runnable {
            RequestEngine.getInstance(appTordanor).getLibraryRecord(
                    libraryRecordID,
                    object : RetrofitMigrationCallback<BaseResponseData<LibraryRecord>>() {
                        override fun getOnResponseListener(): OnResponseListener? {
                            return recordUploadListener as OnResponseListener
                        }

                        override fun success(baseResponseData: BaseResponseData<LibraryRecord>?, response: Response<*>?) {
                            // The key must be removed before refreshRecordIfNeeded runs, or its
                            // containsKey check would find this entry and skip the follow-up
                            // refresh of a record that is still PENDING.
                            onRunnableResponseReceive(libraryRecordID)
                            if (baseResponseData?.payload == null) {
                                recordUploadListener.onEmptyResponseForRecord(libraryRecordID, response)
                            } else {
                                recordUploadListener.onLibraryRecordsUploaded(baseResponseData.payload)
                                refreshRecordIfNeeded(baseResponseData.payload)
                            }
                        }

                        override fun failure(t: Throwable?, response: Response<*>?) {
                            onRunnableResponseReceive(libraryRecordID)
                            recordUploadListener.onUnsuccessfulForRecord(libraryRecordID, t, response)
                        }
                    })
        }
    }

    // A record that is still pending on the server gets scheduled for another refresh
    fun refreshRecordIfNeeded(libraryRecord: LibraryRecord) {
        // Queues again by record id even when the lookup came from a catch-up helper, so later
        // polls of that record use the record key and the record-id listener callbacks.
        if (libraryRecord.status == LibraryRecordStatus.PENDING)
            refreshRecord(libraryRecord.id.toInt())
    }

    private fun getRequestUploadRunnable(catchupHelper: CatchupHelper): Runnable {
        return Runnable {
            // A helper that already carries a record is looked up by that record's id; otherwise
            // the record is searched for by channel and time window.
            if (catchupHelper.libraryRecord != null) {
                RequestEngine.getInstance(appTordanor).getLibraryRecord(
                        catchupHelper.libraryRecord!!.id.toInt(),
                        object : RetrofitMigrationCallback<BaseResponseData<LibraryRecord>>() {
                            override fun getOnResponseListener(): OnResponseListener? {
                                return recordUploadListener as OnResponseListener
                            }

                            override fun success(baseResponseData: BaseResponseData<LibraryRecord>?, response: Response<*>?) {
                                // Dropping the helper key first lets the helper be scheduled again
                                // while the listener handles this response.
                                onRunnableResponseReceive(catchupHelper)
                                if (baseResponseData?.payload == null) {
                                    recordUploadListener.onEmptyResponseForCatchUpHelper(catchupHelper, response)
                                } else {
                                    recordUploadListener.onLibraryRecordsUploadedForCatchUpHelper(catchupHelper, baseResponseData.payload)
                                    refreshRecordIfNeeded(baseResponseData.payload)
                                }
                            }

                            override fun failure(t: Throwable?, response: Response<*>?) {
                                onRunnableResponseReceive(catchupHelper)
                                recordUploadListener.onUnsuccessfulForCatchUpHelper(catchupHelper, t, response)
                            }
                        }
                )
            } else {
                // A one-element list, built through an anonymous ArrayList subclass whose init
                // block adds the helper's channel id.
                val chIDList = object : ArrayList<Int>() {
                    init {
                        add(catchupHelper.channelId.toInt())
                    }
                }
                // Dates are sent in whole seconds: a startDate.time of 1,700,000,123,456 ms
                // becomes 1,700,000,123, and the millisecond remainder is dropped.
                val filter = BaseFilterEntity(
                        chIDList,
                        BaseTimeFilterEntity(TimeUnit.MILLISECONDS.toSeconds(catchupHelper.startDate.time)),
                        BaseTimeFilterEntity(TimeUnit.MILLISECONDS.toSeconds(catchupHelper.endDate.time))
                )
                RequestEngine.getInstance(appTordanor).getLibraryRecords(
                        FilterRequest(
                                0,
                                1,
                                createSortParamForLibraryFilterRequest(null, null),
                                filter
                        ),
                        object : RetrofitMigrationCallback<BaseResponseData<Content<LibraryRecord>>>() {
                            override fun getOnResponseListener(): OnResponseListener? {
                                return recordUploadListener as OnResponseListener
                            }

                            override fun success(baseResponseData: BaseResponseData<Content<LibraryRecord>>?, response: Response<*>?) {
                                onRunnableResponseReceive(catchupHelper)
                                // A null payload, null content or an empty list all count as an
                                // empty response. Otherwise only the first element is reported and
                                // checked for PENDING, and any further elements are ignored.
                                if (baseResponseData?.payload?.content == null || baseResponseData.payload.content.isEmpty()) {
                                    recordUploadListener.onEmptyResponseForCatchUpHelper(catchupHelper, response)
                                } else {
                                    recordUploadListener.onLibraryRecordsUploadedForCatchUpHelper(catchupHelper, baseResponseData.payload.content[0])
                                    refreshRecordIfNeeded(baseResponseData.payload.content[0])
                                }
                            }

                            override fun failure(t: Throwable?, response: Response<*>?) {
                                onRunnableResponseReceive(catchupHelper)
                                recordUploadListener.onUnsuccessfulForCatchUpHelper(catchupHelper, t, response)
                            }
                        }
                )
            }
        }
    }

    /**
     * Called first in each helper callback for the same ordering reason as the record-id path.
     * Removing an absent key does nothing, for example after tryCancelAllRefreshRequests.
     */
    private fun onRunnableResponseReceive(catchupHelper: CatchupHelper) {
        pendingRunnables.remove(getRunnableIdOfCatchUpHelper(catchupHelper))
    }

    private fun onRunnableResponseReceive(libraryRecordID: Int) {
        pendingRunnables.remove(getRunnableIdOfRecords(libraryRecordID))
    }

    /**
     * The helper's id is appended in its string form, so two helpers with equal ids share one slot
     * in pendingRunnables.
     */
    private fun getRunnableIdOfCatchUpHelper(catchupHelper: CatchupHelper): String {
        return "CatchUpHelper" + catchupHelper.id
    }

    private fun getRunnableIdOfRecords(libraryRecord: Int): String {
        return "LibraryRecord" + libraryRecord
    }
}
