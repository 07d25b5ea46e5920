/*
 * Connects a LibraryView to the library interactor and a record refresher, forwarding the view's
 * requests and sending results back to the view. The secondary constructor called picks the
 * refresher: either a private RecordsRefreshableInteractorImpl built around recordUploadListener,
 * or a shared CommonRecordsRefreshableInteractorImpl that gets the listener added.
 * preparePresenter stores the collaborators and builds a LibraryInteractorImpl that reports back
 * to this presenter. View callbacks are skipped once onDestroy has cleared libraryView, so results
 * that arrive late are dropped.
 */
package com.tordanor.android.core.mvp.library

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.BaseEntity
import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.CatchupHelper
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.mvp.library.recordsrefresher.CommonRecordsRefreshableInteractorImpl
import com.tordanor.android.core.mvp.library.recordsrefresher.RecordsRefreshableInteractor
import com.tordanor.android.core.mvp.library.recordsrefresher.RecordsRefreshableInteractorImpl
import com.tordanor.android.core.ui.common.pagination.DataKeeper
import com.tordanor.android.core.ui.common.pagination.DataLoader
import kotlin.properties.Delegates
import retrofit2.Response

class LibraryPresenterImpl : LibraryPresenter {
    /**
     * Only per-record upload outcomes reach the view; the catch-up helper and announcement
     * callbacks are deliberately empty. Property initializers run before a secondary constructor
     * body, so this object already exists when a constructor passes it to a refresher.
     */
    private val recordUploadListener: RecordsRefreshableInteractor.RecordUploadListener = object : RecordsRefreshableInteractor.RecordUploadListener {
        override fun onLibraryRecordsUploaded(libraryRecord: LibraryRecord) {
            if (libraryView != null) libraryView!!.onLibraryRecordUploaded(libraryRecord)
        }

        override fun onLibraryRecordsUploadedForCatchUpHelper(catchupHelper: CatchupHelper, libraryRecord: LibraryRecord) {}
        override fun onEmptyResponseForRecord(libraryRecordID: Int, response: Response<*>?) {
            if (libraryView != null) libraryView!!.onEmptyResponseForRecordUploading(libraryRecordID)
        }

        override fun onEmptyResponseForCatchUpHelper(catchupHelper: CatchupHelper, response: Response<*>?) {}
        override fun onUnsuccessfulForRecord(libraryRecordID: Int, throwable: Throwable?, response: Response<*>?) {
            if (libraryView != null) libraryView!!.onUnsuccessfulResponseForRecordUploading(libraryRecordID, throwable, response)
        }

        override fun onUnsuccessfulForCatchUpHelper(catchupHelper: CatchupHelper, throwable: Throwable?, response: Response<*>?) {}
        override fun onAnnouncement() {}
    }

    private lateinit var app: AppTordanor
    private lateinit var dataLoader: DataLoader
    private lateinit var dataKeeper: DataKeeper<BaseResponseData<Content<LibraryRecord>>>
    /**
     * Delegates.notNull throws IllegalStateException if this is read before preparePresenter
     * assigns it.
     */
    private var itemsOnPageCount: Int by Delegates.notNull()
    private var libraryView: LibraryView? = null
    private lateinit var libraryInteractor: LibraryInteractor
    private lateinit var libraryRefreshableInteractor: RecordsRefreshableInteractor

    /**
     * The refresher built here belongs to this presenter alone, so onDestroy cancels its requests.
     */
    constructor(app: AppTordanor, libraryView: LibraryView?, dataLoader: DataLoader, dataKeeper: DataKeeper<BaseResponseData<Content<LibraryRecord>>>, itemsOnPageCount: Int) {
        preparePresenter(app, libraryView, dataLoader, dataKeeper, itemsOnPageCount, RecordsRefreshableInteractorImpl(app, recordUploadListener))
    }

    /**
     * The shared refresher may serve other listeners too, so this presenter only adds its own
     * listener and later removes just that listener.
     */
    constructor(app: AppTordanor, libraryView: LibraryView?, dataLoader: DataLoader, dataKeeper: DataKeeper<BaseResponseData<Content<LibraryRecord>>>, itemsOnPageCount: Int,
                libraryRefreshableInteractor: CommonRecordsRefreshableInteractorImpl) {
        libraryRefreshableInteractor.addRecordUploadListener(recordUploadListener)
        preparePresenter(app, libraryView, dataLoader, dataKeeper, itemsOnPageCount, libraryRefreshableInteractor)
    }

    /**
     * Must run before any other method, because the lateinit fields throw
     * UninitializedPropertyAccessException until they are set here. The interactor is given this
     * presenter as its callback target, so its results come back through the on* methods below.
     */
    fun preparePresenter(app: AppTordanor, libraryView: LibraryView?, dataLoader: DataLoader, dataKeeper: DataKeeper<BaseResponseData<Content<LibraryRecord>>>, itemsOnPageCount: Int, libraryRefreshableInteractor: RecordsRefreshableInteractor) {
        this.app = app
        this.libraryView = libraryView
        this.dataLoader = dataLoader
        this.dataKeeper = dataKeeper
        this.itemsOnPageCount = itemsOnPageCount
        this.libraryRefreshableInteractor = libraryRefreshableInteractor
        libraryInteractor = LibraryInteractorImpl(this, dataLoader, dataKeeper, itemsOnPageCount)
    }

    /**
     * The filtered load is issued first, and pagination then starts at startPage using that
     * request.
     */
    override fun loadLibraryRecords(requestBody: FilterRequest, startPage: Int) {
        libraryInteractor.loadLibraryRecords(app, requestBody)
        libraryInteractor.startPagination(app, startPage)
    }

    override fun sendRequestForCreateRecord(record: LibraryRecord) {
        libraryInteractor.sendCreateRecordRequest(app, record)
    }

    override fun sendRemoveRecordsRequest(libraryRecords: List<LibraryRecord>) {
        libraryInteractor.sendRemoveRecordsRequest(app, libraryRecords)
    }

    override fun sendRemoveRecordsRequest(libraryRecord: LibraryRecord) {
        libraryInteractor.sendRemoveRecordsRequest(app, libraryRecord)
    }

    override fun onEmptyResponse() {
        if (libraryView != null) libraryView!!.onEmptyLibraryResponse()
    }

    override fun removePages(lastCompleteLoadedPage: Int) {
        libraryInteractor.removePages(lastCompleteLoadedPage)
    }

    override fun onError(throwable: Throwable?) {
        if (libraryView != null) libraryView!!.onError(throwable)
    }

    override fun onUnsuccessful(response: Response<*>) {
        if (libraryView != null) libraryView!!.onUnsuccessful(response)
    }

    override fun onAnnouncement() {
        if (libraryView != null) libraryView!!.getAnnouncement()
    }

    override fun onDestroy() {
        // A shared refresher only loses this listener; an own one has its requests cancelled
        if (libraryRefreshableInteractor is CommonRecordsRefreshableInteractorImpl) {
            (libraryRefreshableInteractor as CommonRecordsRefreshableInteractorImpl).removeRecordUploadListener(recordUploadListener)
        } else {
            // Both branches leave the refresher unable to reach this presenter after destruction.
            libraryRefreshableInteractor.tryCancelAllRefreshRequests()
        }
        // The interactor is unsubscribed before the view is cleared, so pending loads stop
        // reporting back.
        libraryInteractor.unSubscribe()
        libraryView = null
    }

    override fun refreshRecord(recordID: Int) {
        libraryRefreshableInteractor.refreshRecord(recordID)
    }

    /**
     * A null payload is ignored. Otherwise the entity's id is converted to Int, because
     * refreshRecord takes an Int id, and that record is refreshed through the refresher.
     */
    override fun onRecordsStartIsSuccess(payload: BaseEntity?) {
        if (payload != null) {
            libraryRefreshableInteractor.refreshRecord(payload.id.toInt())
        }
    }

    /**
     * Start failures are not passed to the view.
     */
    override fun onRecordsStartFailed(throwable: Throwable?, response: Response<*>?) {}
    override fun onRemovedRecords() {
        if (libraryView != null) libraryView!!.onRemovedRecords()
    }

    override fun onPageLoaded() {
        if (libraryView != null) libraryView!!.onPageLoaded()
    }
}
