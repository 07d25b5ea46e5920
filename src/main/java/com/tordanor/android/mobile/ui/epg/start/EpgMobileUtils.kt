/*
 * Keeps a map from a programme key, built from a record's start, stop and channel id, to that
 * library record, and lets callers test whether a programme is in the map or drop it from the map.
 */
package com.tordanor.android.mobile.ui.epg.start

import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.ProgrammeChannelHelper

fun removeRecordFromRemoveList(programme: ProgrammeChannelHelper, removeRecords: MutableMap<ProgrammeChannelHelper, LibraryRecord>) {
    removeRecords.remove(programme)
}

fun isRecordWasChanged(programme: ProgrammeChannelHelper, removeRecords: MutableMap<ProgrammeChannelHelper, LibraryRecord>): Boolean {
    return removeRecords.containsKey(programme)
}

/**
 * The result is never null despite the nullable type, and an empty list gives an empty map; the
 * LinkedHashMap keeps the records in list order.
 */
fun createChannelHeplersMap(records: List<LibraryRecord>): MutableMap<ProgrammeChannelHelper, LibraryRecord>? {
    val result = LinkedHashMap<ProgrammeChannelHelper, LibraryRecord>()
    for (record in records) {
        // If two records give equal keys, the later record replaces the earlier one.
        result.put(ProgrammeChannelHelper(record.start.toInt(), record.stop.toInt(), record.channel.id.toInt()), record)
    }
    return result
}
