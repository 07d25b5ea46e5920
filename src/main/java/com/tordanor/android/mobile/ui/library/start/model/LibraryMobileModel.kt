/*
 * Declares what the library screen needs from its record list: each record is wrapped with a
 * remove mark, and the list sits beside the screen mode and the status, name and date filter
 * choices. Callers add records, look them up by position or id, mark them and remove them through
 * it. The mode and the filter values are plain state the caller reads back. LibraryMobileModelImpl
 * is the implementation shown.
 */
package com.tordanor.android.mobile.ui.library.start.model

import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.mobile.ui.library.start.view.LibraryFragment

interface LibraryMobileModel {

    fun clearRecords()

    fun isAnyChecked(): Boolean

    fun addRecords(isInTopList: Boolean, recordList: List<LibraryRecord>)

    fun updatedRecord(record: LibraryRecord): Int

    fun getRecord(position: Int): LibraryRecordChecked?

    fun recordsCount(): Int

    fun getReadyRecordsCount(): Int

    fun getRecordPosition(recordId: Long): Int

    fun getRecordPositionInReadyList(recordId: Long): Int

    fun markForRemove(position: Int, mark: Boolean)

    fun markAllForRemove(mark: Boolean)

    fun removeMarkedRecords()

    fun showRecords()

    fun isAllMarkedForRemove(): Boolean

    fun getRecordsMarkedForRemove(): List<LibraryRecord>

    fun getAllRecords(): List<LibraryRecordChecked>

    fun switchToEditMode()

    fun switchToNormalMode()

    fun switchToEditRequestMode()

    fun switchToRequestMode()

    fun switchToEmptyMode()

    fun switchToDialogMode()

    val mode: LibraryMode

    val statusFilterParams: LibraryFragment.StatusFilterParamValue

    fun setStatusFilterParam(value: LibraryFragment.StatusFilterParamValue)

    val nameFilterParams: LibraryFragment.NameSortParamValue

    fun setNameFilterParam(value: LibraryFragment.NameSortParamValue)

    val dateFilterParams: LibraryFragment.DateSortParamValue

    fun setDateFilterParam(value: LibraryFragment.DateSortParamValue)

    /**
     * These are the screen states. In LibraryMobileModelImpl only the switchTo methods change the
     * mode, one value per method.
     */
    enum class LibraryMode {
        NORMAL,
        EDIT,
        REQUEST,
        EMPTY,
        DIALOG,
        EDIT_REQUEST
    }
}
