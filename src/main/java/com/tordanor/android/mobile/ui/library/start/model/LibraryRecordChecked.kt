/*
 * Pairs a LibraryRecord with a mutable flag that edit mode uses to mark it for removal. Equality
 * ignores the flag, the record id and the status: two wrappers are equal when start, stop and
 * channel id match. This is what indexOf in LibraryMobileModelImpl.updatedRecord relies on.
 */
package com.tordanor.android.mobile.ui.library.start.model

import com.tordanor.android.core.data.LibraryRecord

class LibraryRecordChecked(val libraryRecord: LibraryRecord) {
    var markedForRemove = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as LibraryRecordChecked
        return libraryRecord.start == other.libraryRecord.start && libraryRecord.stop == other.libraryRecord.stop && libraryRecord.channel.id == other.libraryRecord.channel.id
    }

    override fun hashCode(): Int {
        return (31 * libraryRecord.start + 31 * libraryRecord.stop + libraryRecord.channel.hashCode()).toInt()
    }

    fun isContentSame(newRecord: LibraryRecordChecked?): Boolean {
        if (newRecord == null || super.equals(newRecord).not()) return false
        // These asserts run only when JVM assertions are enabled. Otherwise a null lastRetryTime
        // shows up as a NullPointerException from the !! below.
        assert(libraryRecord.lastRetryTime != null)
        assert(newRecord.libraryRecord.lastRetryTime != null)
        return libraryRecord.status == newRecord.libraryRecord.status &&
            libraryRecord.lastRetryTime!! == newRecord.libraryRecord.lastRetryTime!!
    }
}
