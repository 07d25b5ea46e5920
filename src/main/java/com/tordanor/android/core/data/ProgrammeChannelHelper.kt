/*
 * Holds a channel id and a start and end time in seconds, with equality and hashing over all three
 * fields, so instances work as set or map keys.
 */
package com.tordanor.android.core.data

data class ProgrammeChannelHelper(var startTimeSec: Int, var entTimeSec: Int, var channelId: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as ProgrammeChannelHelper
        return startTimeSec == other.startTimeSec && entTimeSec == other.entTimeSec && channelId == other.channelId
    }

    // Channel id is hashed first, unlike the generated data class order
    override fun hashCode(): Int {
        // Example: channelId 2, start 10, end 20 gives 33, then 1033, then 32043; the fields are
        // vars, so changing one after insertion into a hash set strands the entry.
        var result = 1
        result = 31 * result + channelId
        result = 31 * result + startTimeSec
        result = 31 * result + entTimeSec
        return result
    }
}
