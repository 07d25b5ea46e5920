/*
 * Keeps the library records in one in-memory ArrayList of LibraryRecordChecked wrappers, in
 * display order, and answers position, count and mark queries against it. addRecords merges new
 * pages and drops duplicate record ids. Edit-mode selection goes through markForRemove and
 * removeMarkedRecords. The mode and the filter values are simple fields, and the name and date
 * sorts exclude each other: choosing one resets the other to NONE.
 */
package com.tordanor.android.mobile.ui.library.start.model

import android.util.Log
import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.LibraryRecordStatus
import com.tordanor.android.mobile.ui.library.start.view.LibraryFragment

class LibraryMobileModelImpl : LibraryMobileModel {

    /**
     * These are public vars, so writing them directly skips the mutual reset done by
     * setNameFilterParam and setDateFilterParam.
     */
    var statusFilterValue = LibraryFragment.StatusFilterParamValue.NONE
    var nameFilterValue = LibraryFragment.NameSortParamValue.NONE
    var dateFilterValue = LibraryFragment.DateSortParamValue.NONE
    private var records: ArrayList<LibraryRecordChecked> = arrayListOf()
    /**
     * Returns the live list, not a copy. addRecords assigns a new list, so a list obtained earlier
     * does not show later additions.
     */
    override fun getAllRecords(): ArrayList<LibraryRecordChecked> {
        return records
    }

    override fun clearRecords() {
        records.clear()
    }

    override var mode: LibraryMobileModel.LibraryMode = LibraryMobileModel.LibraryMode.NORMAL
        private set

    override fun isAnyChecked(): Boolean {
        return records.any { it.markedForRemove }
    }

    /**
     * Prepends or appends the page, then keeps the first entry per id, so new entries win on top
     * and old ones at the bottom. With [A(id 1), B(id 2)], adding A2 (id 1) on top gives [A2, B],
     * and appending it gives [A, B]. Kept entries keep their marks.
     */
    override fun addRecords(isInTopList: Boolean, recordList: List<LibraryRecord>) {
        val checkedList = recordList.map { LibraryRecordChecked(it) }
        if (isInTopList) {
            records.addAll(0, checkedList)
        } else {
            records.addAll(checkedList)
        }
        // keep only the first entry for each record id
        records = ArrayList(records.distinctBy { it.libraryRecord.id })
    }

    /**
     * Matches by LibraryRecordChecked equality (start, stop, channel id), not by record id.
     * Returns the matched index, or -1 when nothing matched. The replacement is a fresh wrapper,
     * so its remove mark is false.
     */
    override fun updatedRecord(record: LibraryRecord): Int {
        val recordChecked = LibraryRecordChecked(record)
        val index = records.indexOf(recordChecked)
        if (index >= 0) {
            records[index] = recordChecked
        }

        return records.indexOf(recordChecked)
    }

    override fun getRecord(position: Int): LibraryRecordChecked? {
        // Only the upper bound is checked, so callers must pass a non-negative position.
        return if (position < records.size) records[position] else null
    }

    override fun recordsCount(): Int {
        return records.size
    }

    override fun getReadyRecordsCount(): Int {
        val c = records.count { it.libraryRecord.status == LibraryRecordStatus.READY }
        Log.d("DelPag", " getReadyRecordsCount ${records.size} count $c ")
        return c
    }

    override fun getRecordPosition(recordId: Long): Int {
        return records.indexOfFirst { it.libraryRecord.id == recordId }
    }

    /**
     * Gives the index among READY records only. For [R1 ready, P not ready, R2 ready], R2 is 1
     * here but 2 from getRecordPosition; the result is -1 if the record is absent or not READY.
     */
    override fun getRecordPositionInReadyList(recordId: Long): Int {
        val readyRecordList = records.filter { it.libraryRecord.status == LibraryRecordStatus.READY }
        return readyRecordList.indexOfFirst { it.libraryRecord.id == recordId }
    }

    override fun markForRemove(position: Int, mark: Boolean) {
        // Out-of-range positions are ignored, with no exception.
        if (position in 0 until records.size) {
            records[position].markedForRemove = mark
        }
    }

    override fun markAllForRemove(mark: Boolean) {
        records.forEach { it.markedForRemove = mark }
    }

    override fun removeMarkedRecords() {
        records.removeAll { it.markedForRemove }
    }

    override fun showRecords() {
        records.forEach {
            Log.d("Marker", " record " + it.libraryRecord.name + " " + it.markedForRemove)
        }
    }

    /**
     * Returns true on an empty list too, since all() over no elements is true.
     */
    override fun isAllMarkedForRemove(): Boolean {
        return records.all { it.markedForRemove }
    }

    override fun getRecordsMarkedForRemove(): List<LibraryRecord> {
        return records.filter { it.markedForRemove }.map { it.libraryRecord }
    }

    override fun switchToEditMode() {
        mode = LibraryMobileModel.LibraryMode.EDIT
    }

    override fun switchToNormalMode() {
        mode = LibraryMobileModel.LibraryMode.NORMAL
    }

    override fun switchToEditRequestMode() {
        mode = LibraryMobileModel.LibraryMode.EDIT_REQUEST
    }

    override fun switchToRequestMode() {
        mode = LibraryMobileModel.LibraryMode.REQUEST
    }

    override fun switchToEmptyMode() {
        mode = LibraryMobileModel.LibraryMode.EMPTY
    }

    override fun switchToDialogMode() {
        mode = LibraryMobileModel.LibraryMode.DIALOG
    }

    override val statusFilterParams: LibraryFragment.StatusFilterParamValue
        get() {
            return statusFilterValue
        }

    override fun setStatusFilterParam(value: LibraryFragment.StatusFilterParamValue) {
        statusFilterValue = value
    }

    override val nameFilterParams: LibraryFragment.NameSortParamValue
        get() {
            return nameFilterValue
        }

    /**
     * A real name sort clears the date sort, while NONE leaves the date sort as it is.
     */
    override fun setNameFilterParam(value: LibraryFragment.NameSortParamValue) {
        nameFilterValue = value
        if (value != LibraryFragment.NameSortParamValue.NONE) {
            dateFilterValue = LibraryFragment.DateSortParamValue.NONE
        }
    }

    override val dateFilterParams: LibraryFragment.DateSortParamValue
        get() {
            return dateFilterValue
        }

    /**
     * A real date sort clears the name sort, mirroring setNameFilterParam.
     */
    override fun setDateFilterParam(value: LibraryFragment.DateSortParamValue) {
        dateFilterValue = value
        if (value != LibraryFragment.DateSortParamValue.NONE) {
            nameFilterValue = LibraryFragment.NameSortParamValue.NONE
        }
    }
}
