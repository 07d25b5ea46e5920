/*
 * Declares the presenter contract for the mobile library screen, keeping paged library record
 * responses through DataKeeper. Records are exposed as LibraryRecordChecked, which pairs each
 * record with a checked flag for bulk removal. A LibraryMobileModel.LibraryMode is read by getMode
 * and changed by the switch methods. Name, date and status filters each have a getter and a load
 * method that takes the new value. A network LibraryPresenter is supplied separately through
 * setLibraryNetworkPresenter.
 */
package com.tordanor.android.mobile.ui.library.start.presenter

import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.mvp.library.LibraryPresenter
import com.tordanor.android.core.ui.common.pagination.DataKeeper
import com.tordanor.android.mobile.ui.library.start.model.LibraryMobileModel
import com.tordanor.android.mobile.ui.library.start.model.LibraryRecordChecked
import com.tordanor.android.mobile.ui.library.start.view.LibraryFragment

/**
 * The DataKeeper type argument makes the kept data a BaseResponseData wrapping Content pages of
 * LibraryRecord.
 */
interface LibraryMobilePresenter : DataKeeper<BaseResponseData<Content<LibraryRecord>>> {
    fun getRecordsCount(): Int
    fun getAllRecords(): List<LibraryRecordChecked>
    fun getMode(): LibraryMobileModel.LibraryMode

    fun isAnyChecked(): Boolean
    /**
     * Returns plain LibraryRecord values, not the LibraryRecordChecked wrappers that getAllRecords
     * returns.
     */
    fun getRecordsMarkedForRemove(): List<LibraryRecord>

    fun getDateFilterParam(): LibraryFragment.DateSortParamValue

    fun getStatusFilterParam(): LibraryFragment.StatusFilterParamValue

    fun getNameFilterParam(): LibraryFragment.NameSortParamValue

    fun loadLibraryRecords(startPage: Int)

    fun loadRecordsWithNameFilterParam(newNameFilterParam: LibraryFragment.NameSortParamValue)

    fun loadRecordsWithDateFilterParam(newDateFilterParam: LibraryFragment.DateSortParamValue)

    fun loadRecordsWithStatusFilterParam(newStatusFilterParam: LibraryFragment.StatusFilterParamValue)

    fun setLibraryNetworkPresenter(newLibraryNetworkPresenter: LibraryPresenter)

    fun switchDialogMode()

    fun switchEmptyMode()

    fun switchRequestMode()

    fun swithEditRequestMode()

    fun switchEditMode()

    fun switchNormalMode()

    /**
     * There are two page lookups for a record, and only this one is named for ready records.
     */
    fun getCurrentReadyRecordPage(record: LibraryRecord): Int

    fun getCurrentRecordPage(record: LibraryRecord): Int

    fun showRecords()

    fun refreshRecord(id: Int)

    fun refreshRecords()

    fun updatedRecord(libraryRecord: LibraryRecord)

    fun moveToPlayActivity(libraryRecord: LibraryRecord)

    /**
     * Receives both the repository position and the checked wrapper, so binding can show the
     * checked state.
     */
    fun onBindRepositoryRowViewAtPosition(
            libraryViewHolderRow: LibraryViewHolderRow,
            positionInRepository: Int,
            libraryRecordChecked: LibraryRecordChecked
    )

    fun onSendRefreshRetryStatusRequest(libraryRecord: LibraryRecord)

    /**
     * Selection is by list position here, while getRecordPosition maps a Long record id to a
     * position.
     */
    fun markForRemove(position: Int, isChecked: Boolean)

    fun markAllForRemove(isAllMarkRemove: Boolean)

    fun getRecordPosition(recordId: Long): Int

    fun clearRecords()

    fun removeMarkedRecords()

    fun removeCorruptedPages()

    fun sendTryAgainRequest(libraryRecord: LibraryRecord)
}
