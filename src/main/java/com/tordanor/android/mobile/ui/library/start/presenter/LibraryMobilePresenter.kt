package com.tordanor.android.mobile.ui.library.start.presenter

import com.tordanor.android.core.data.BaseResponseData
import com.tordanor.android.core.data.Content
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.mvp.library.LibraryPresenter
import com.tordanor.android.core.ui.common.pagination.DataKeeper
import com.tordanor.android.mobile.ui.library.start.model.LibraryMobileModel
import com.tordanor.android.mobile.ui.library.start.model.LibraryRecordChecked
import com.tordanor.android.mobile.ui.library.start.view.LibraryFragment

interface LibraryMobilePresenter : DataKeeper<BaseResponseData<Content<LibraryRecord>>> {
    override val recordsCount: Int
    override val allRecords: List<LibraryRecordChecked>
    val mode: LibraryMobileModel.LibraryMode

    val isAnyChecked: Boolean
    val recordsMarkedForRemove: List<LibraryRecord>

    val dateFilterParam: LibraryFragment.DateSortParamValue

    val statusFilterParam: LibraryFragment.StatusFilterParamValue

    val nameFilterParam: LibraryFragment.NameSortParamValue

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

    fun getCurrentReadyRecordPage(record: LibraryRecord): Int

    fun getCurrentRecordPage(record: LibraryRecord): Int

    fun showRecords()

    fun refreshRecord(id: Int)

    fun refreshRecords()

    fun updatedRecord(libraryRecord: LibraryRecord)

    fun moveToPlayActivity(libraryRecord: LibraryRecord)

    fun onBindRepositoryRowViewAtPosition(
            libraryViewHolderRow: LibraryViewHolderRow,
            positionInRepository: Int,
            libraryRecordChecked: LibraryRecordChecked
    )

    fun onSendRefreshRetryStatusRequest(libraryRecord: LibraryRecord)

    fun markForRemove(position: Int, isChecked: Boolean)

    fun markAllForRemove(isChecked: Boolean)

    fun getRecordPosition(recordId: Long): Int

    fun clearRecords()

    fun removeMarkedRecords()

    fun removeCorruptedPages()

    fun sendTryAgainRequest(libraryRecord: LibraryRecord)
}
