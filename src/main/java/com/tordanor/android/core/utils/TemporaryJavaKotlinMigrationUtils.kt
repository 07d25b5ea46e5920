package com.tordanor.android.core.utils

import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.LibraryRecordStatus

/**
 * The record of the map (channel id -> its records) that is the same record (same id) as the one given.
 */
fun findRecord(recordsMap: Map<Int, List<LibraryRecord>>?, record: LibraryRecord): LibraryRecord? {
    if (recordsMap == null) return null
    return recordsMap.values.asSequence().flatten().firstOrNull { it.id == record.id }
}

/**
 * The records still being recorded (PENDING): their status has to be asked for again.
 */
fun getOnlyPendingRecords(records: List<LibraryRecord>?): List<LibraryRecord>? =
        records?.filter { it.status == LibraryRecordStatus.PENDING }
