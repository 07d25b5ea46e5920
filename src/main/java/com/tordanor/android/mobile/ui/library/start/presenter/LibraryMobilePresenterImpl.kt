/*
 * Sits between a library list view and an in-memory model, and passes network work to a separately
 * set LibraryPresenter. User actions such as mode switches, marking for removal and filter changes
 * update the model first and then tell the view what to redraw. Loaded pages come back through
 * addMediaData, which merges records at the front or back of the model depending on the view's top
 * page. Page numbers come from list positions and the view's top page, with 15 records per page.
 * Until setLibraryNetworkPresenter is called, every network call is skipped because the reference
 * is null.
 */
package com.tordanor.android.mobile.ui.library.start.presenter

import android.util.Log

import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.LibraryRecordStatus
import com.tordanor.android.core.data.PageMetaData
import com.tordanor.android.core.data.recordsfilters.BaseFilterEntity
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.mvp.library.LibraryPresenter
import com.tordanor.android.core.network.createSortParamForLibraryFilterRequest
import com.tordanor.android.core.network.createStatusesForLibraryFilterRequest
import com.tordanor.android.mobile.ui.library.start.model.LibraryMobileModel
import com.tordanor.android.mobile.ui.library.start.model.LibraryMobileModelImpl
import com.tordanor.android.mobile.ui.library.start.model.LibraryRecordChecked
import com.tordanor.android.mobile.ui.library.start.view.LibraryFragment
import com.tordanor.android.mobile.ui.library.start.view.LibraryMobileView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LibraryMobilePresenterImpl(var libraryView: LibraryMobileView) : LibraryMobilePresenter {

    /**
     * Set from every non-null response in addMediaData, including empty pages; stays null until
     * the first response arrives.
     */
    var lastPageMetaData: PageMetaData? = null
    /**
     * Every use goes through ?., so requests made before setLibraryNetworkPresenter are dropped
     * without error.
     */
    var libraryNetPresenter: LibraryPresenter? = null

    internal val libraryModel: LibraryMobileModel = LibraryMobileModelImpl()

    override fun setLibraryNetworkPresenter(libraryPresenter: LibraryPresenter) {
        libraryNetPresenter = libraryPresenter
    }

    override fun updatedRecord(record: LibraryRecord) {
        // The view is notified with whatever the model's updatedRecord returns, not with the
        // incoming record itself.
        libraryView.notifyRecord(libraryModel.updatedRecord(record))
    }

    override fun refreshRecord(recordId: Int) {
        libraryNetPresenter?.refreshRecord(recordId)
    }

    override fun sendTryAgainRequest(record: LibraryRecord) {
        libraryNetPresenter?.sendRequestForCreateRecord(record)
        // The view is synchronized right after the request is sent, without waiting for its
        // result.
        libraryView.synchronizeTryAgainStatus(record)
    }

    override fun clearRecords() {
        libraryModel.clearRecords()
        // True asks the view for a full refresh, since every row is gone.
        libraryView.notifyChangedRecords(true)
    }

    override fun getAllRecords(): List<LibraryRecordChecked> {
        return libraryModel.getAllRecords()
    }

    override fun showRecords() {
        libraryModel.showRecords()
    }

    override fun switchEditMode() {
        // The mode is read before switching, because switchToEditMode changes it.
        val previosMode = getMode()
        libraryModel.switchToEditMode()
        // Leaving DIALOG gives only a partial refresh (false); every other starting mode gives a
        // full one.
        refreshAfterModeSwitch(previosMode != LibraryMobileModel.LibraryMode.DIALOG)
    }

    override fun switchNormalMode() {
        libraryModel.switchToNormalMode()
        refreshAfterModeSwitch(true)
    }

    override fun switchDialogMode() {
        libraryModel.switchToDialogMode()
        // Dialog mode only shows the dialog; the list and buttons are not refreshed.
        libraryView.showDialog()
    }

    override fun switchRequestMode() {
        libraryModel.switchToRequestMode()
        libraryView.refreshButtonVisibility()
    }

    override fun switchEmptyMode() {
        libraryModel.switchToEmptyMode()
        refreshAfterModeSwitch(true)
    }

    private fun refreshAfterModeSwitch(needAllRefresh: Boolean) {
        libraryView.notifyChangedRecords(needAllRefresh)
        libraryView.refreshButtonVisibility()
    }

    override fun swithEditRequestMode() {
        libraryModel.switchToEditRequestMode()
        libraryView.refreshButtonVisibility()
    }

    override fun isAnyChecked(): Boolean {
        return libraryModel.isAnyChecked()
    }

    override fun getMode(): LibraryMobileModel.LibraryMode {
        return libraryModel.mode
    }

    override fun markForRemove(position: Int, mark: Boolean) {
        libraryModel.markForRemove(position, mark)
        // After each single mark, both the remove button and the select-all checkbox are
        // recomputed from the model.
        libraryView.setRemoveButtonEnabled(isAnyChecked())
        libraryView.setMarkForAllCheckBox(libraryModel.isAllMarkedForRemove())
    }

    override fun markAllForRemove(mark: Boolean) {
        libraryModel.markAllForRemove(mark)
        // The select-all checkbox is not updated here, unlike in markForRemove.
        libraryView.setRemoveButtonEnabled(isAnyChecked())
    }

    override fun removeCorruptedPages() {
        var lastPage = libraryView.getTopPage()
        // Integer division by page size: with top page 2 and 45 records this gives 2 + 3 - 1 = 4;
        // with 20 records it gives 2 + 1 - 1 = 2; with fewer than 15 it gives 1, one below the top
        // page.
        lastPage += libraryModel.recordsCount() / 15 - 1
        libraryNetPresenter?.removePages(lastPage)
    }

    override fun removeMarkedRecords() {
        libraryModel.removeMarkedRecords()
        // Nothing remains marked after removal, so the select-all checkbox is cleared directly.
        libraryView.setMarkForAllCheckBox(false)
        libraryView.setRemoveButtonEnabled(isAnyChecked())
    }

    override fun refreshRecords() {
        // Both edit modes drop back to normal before reloading, which also refreshes the list and
        // buttons.
        if (libraryModel.mode == LibraryMobileModel.LibraryMode.EDIT || libraryModel.mode == LibraryMobileModel.LibraryMode.EDIT_REQUEST) {
            switchNormalMode()
        }
        // Resetting the top page to 0 makes addMediaData treat the page 0 response as a front
        // insert (topPage >= pageToAdd).
        libraryView.setTopPage(0)
        var filter: BaseFilterEntity? = null
        // A status filter is sent only when one is set; otherwise filter stays null and all
        // statuses are requested.
        libraryModel.statusFilterParams.libraryRequestRecordStatus?.let {
            val statuses = createStatusesForLibraryFilterRequest(it, null)
            filter = BaseFilterEntity(statuses = statuses)
        }
        val pageNumber = 0
        val pageSize = 15

        // Sort order combines the name and date settings held in the model.
        val sortParams = createSortParamForLibraryFilterRequest(libraryModel.nameFilterParams.libraryRequestSortOrder, libraryModel.dateFilterParams.libraryRequestSortOrder)
        val filterReq = FilterRequest(
                pageNumber,
                pageSize,
                sortParams,
                filter
        )
        libraryNetPresenter?.loadLibraryRecords(filterReq, 0)
    }

    override fun getRecordPosition(recordId: Long): Int {
        return libraryModel.getRecordPosition(recordId)
    }

    override fun getRecordsCount(): Int {
        return libraryView.getSizeFromDiffUtils()
    }

    override fun getRecordsMarkedForRemove(): List<LibraryRecord> {
        return libraryModel.getRecordsMarkedForRemove()
    }

    override fun loadRecordsWithStatusFilterParam(filterParam: LibraryFragment.StatusFilterParamValue) {
        libraryModel.setStatusFilterParam(filterParam)
        // The load is launched as a coroutine, so the captions are refreshed without waiting for
        // records to arrive; the name and date variants below follow the same order.
        loadLibraryRecords(0)
        libraryView.refreshFilterCaptions()
    }

    override fun loadRecordsWithNameFilterParam(filterParam: LibraryFragment.NameSortParamValue) {
        libraryModel.setNameFilterParam(filterParam)
        loadLibraryRecords(0)
        libraryView.refreshFilterCaptions()
    }

    override fun loadRecordsWithDateFilterParam(filterParam: LibraryFragment.DateSortParamValue) {
        libraryModel.setDateFilterParam(filterParam)
        loadLibraryRecords(0)
        libraryView.refreshFilterCaptions()
    }

    override fun getStatusFilterParam(): LibraryFragment.StatusFilterParamValue {
        return libraryModel.statusFilterParams
    }

    override fun getDateFilterParam(): LibraryFragment.DateSortParamValue {
        return libraryModel.dateFilterParams
    }

    override fun getNameFilterParam(): LibraryFragment.NameSortParamValue {
        return libraryModel.nameFilterParams
    }

    override fun loadLibraryRecords(startPage: Int) {
        // A new scope is created on every call and is not tied to any lifecycle; the loading work
        // runs in the closure object, which receives this presenter and the start page.
        CoroutineScope(Dispatchers.Main).launch(block = LibraryMobilePresenterImplLoadLibraryRecordsClosure(this, startPage))
    }

    override fun getCurrentRecordPage(libraryRecord: LibraryRecord): Int {
        val topPage = libraryView.getTopPage()
        val position = getRecordPosition(libraryRecord.id)
        // Example: position 37 with top page 2 gives 37 / 15 = 2, so page 4.
        val page = position / 15 + topPage
        val log = " list getCurrentPageNum $page getReadyRecordsCount ${libraryModel.getReadyRecordsCount()} topPage $topPage "
        Log.d("DelPag", log)
        return page
    }

    override fun getCurrentReadyRecordPage(libraryRecord: LibraryRecord): Int {
        val topPage = libraryView.getTopPage()
        // Same arithmetic as getCurrentRecordPage, but the position is counted only among ready
        // records.
        val position = libraryModel.getRecordPositionInReadyList(libraryRecord.id)
        val page = position / 15 + topPage
        val log = " list getCurrentPageNum $page getReadyRecordsCount ${libraryModel.getReadyRecordsCount()} topPage $topPage "
        Log.d("DelPag", log)
        return page
    }

    override fun onSendRefreshRetryStatusRequest(libraryRecord: LibraryRecord) {
        libraryView.onSendRefreshRetryStatusRequest(libraryRecord)
    }

    override fun moveToPlayActivity(libraryRecord: LibraryRecord) {
        libraryView.moveToPlayActivity(libraryRecord)
    }

    override fun addMediaData(data: BaseResponseData<Content<LibraryRecord>>?) {
        data?.let {
            lastPageMetaData = PageMetaData.createFormContent(it.payload)
            // The metadata reaches the view before the content check, so empty pages still update
            // it.
            libraryView.setLastLoadedPageMetaData(lastPageMetaData!!)
            if (it.payload.content.size > 0) {
                // The first non-empty page loaded into an empty model leaves the current mode:
                // EDIT_REQUEST becomes EDIT, any other mode becomes NORMAL.
                if (libraryModel.recordsCount() == 0) {
                    if (libraryModel.mode == LibraryMobileModel.LibraryMode.EDIT_REQUEST) {
                        switchEditMode()
                    } else {
                        switchNormalMode()
                    }
                }
                lastPageMetaData = PageMetaData.createFormContent(it.payload)
                val topPage = libraryView.getTopPage()
                val pageToAdd = it.payload.number
                // A page at or above the current top page goes to the front (true) and becomes the
                // new top; a later page is appended. Example: with top page 3, page 2 is prepended
                // and the top page becomes 2, while page 4 is appended.
                if (topPage >= pageToAdd) {
                    libraryModel.addRecords(true, it.payload.content)
                    val fillPendingRecord = it.payload.content
                    for (record in fillPendingRecord) {
                        // Each pending record gets its own refresh request so that its status can
                        // update.
                        if (record.status == LibraryRecordStatus.PENDING) {
                            libraryNetPresenter?.refreshRecord(record.id.toInt())
                        }
                    }
                    libraryView.setTopPage(pageToAdd)
                    libraryModel.addRecords(true, it.payload.content)
                    // Notification is posted as a coroutine on the main dispatcher, so it runs
                    // after this call returns rather than inline.
                    CoroutineScope(Dispatchers.Main).launch {
                        launch {
                            libraryView.notifyChangedRecords(false)
                        }
                    }
                } else {
                    libraryModel.addRecords(false, it.payload.content)
                    libraryView.notifyChangedRecords(false)
                    // After appending, the view unfreezes the layout.
                    libraryView.setLayoutFrozen(false)
                }
                val readyRecords = libraryModel.getReadyRecordsCount()
                val lastPageMetaData = lastPageMetaData.toString()
                val log = " list addMediaData page $pageToAdd topPage $topPage getReadyRecordsCount $readyRecords size ${it.payload.content.size} lastPageMetaData $lastPageMetaData"
                Log.d("DelPag", log)
            }
        }
        // Runs even when data is null or the page is empty, so the progress indicators are always
        // updated.
        libraryView.setTopAndBottomProgressVisibility()
    }

    override fun onBindRepositoryRowViewAtPosition(
            libraryViewHolderRow: LibraryViewHolderRow,
            position: Int,
            record: LibraryRecordChecked) {
        // NORMAL and EDIT set row checkbox visibility; REQUEST, EMPTY and DIALOG instead trigger
        // view-level actions on every bind and leave the checkbox as it was.
        when (libraryModel.mode) {
            LibraryMobileModel.LibraryMode.NORMAL -> {
                libraryViewHolderRow.setCheckBoxVisibility(false)
            }
            LibraryMobileModel.LibraryMode.EDIT -> {
                libraryViewHolderRow.setCheckBoxVisibility(true)
            }
            LibraryMobileModel.LibraryMode.REQUEST -> {
                libraryView.refreshButtonVisibility()
            }
            LibraryMobileModel.LibraryMode.EMPTY -> {
                libraryView.refreshButtonVisibility()
            }
            LibraryMobileModel.LibraryMode.DIALOG -> {
                libraryView.showDialog()
            }
            else -> {
            }
        }
        Log.d("Marker", " record.markedForRemove: ${record.libraryRecord.name} ${record.markedForRemove}")
        // The marker is set from the model on every bind, so a reused row shows this record's
        // state, not the previous one.
        libraryViewHolderRow.setRemoveMarkerChecked(record.markedForRemove)
        libraryViewHolderRow.setLibraryRecord(record.libraryRecord, position)
    }

}
