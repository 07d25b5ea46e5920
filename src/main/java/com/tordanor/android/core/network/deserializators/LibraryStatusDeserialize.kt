/*
 * Turns a JSON string into a LibraryRecordStatus for Jackson, reading only string tokens and
 * mapping unknown names to PENDING.
 */
package com.tordanor.android.core.network.deserializators

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.tordanor.android.core.data.LibraryRecordStatus
import java.io.IOException

class LibraryStatusDeserialize : StdDeserializer<LibraryRecordStatus>(LibraryRecordStatus::class.java) {

    @Throws(IOException::class)
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): LibraryRecordStatus {
        var result: LibraryRecordStatus? = null

        val pending = "PENDING"
        val ready = "READY"
        val error = "ERROR"
        val retry = "RETRY"
        val scheduled = "SCHEDULED"

        // If the parser is null or the token is not a string, result stays null and the non-null
        // assertion at the return throws instead of returning a value.
        if (p != null && p.currentToken == JsonToken.VALUE_STRING) {
            val value = p.valueAsString
            // Matching is exact and case-sensitive, so "ready" or an unlisted name such as
            // "CANCELLED" falls through to PENDING.
            result = when {
                value == pending -> LibraryRecordStatus.PENDING
                value == ready -> LibraryRecordStatus.READY
                value == error -> LibraryRecordStatus.ERROR
                value == retry -> LibraryRecordStatus.RETRY
                value == scheduled -> LibraryRecordStatus.SCHEDULED
                else -> LibraryRecordStatus.PENDING
            }
        }

        return result!!
    }
}
