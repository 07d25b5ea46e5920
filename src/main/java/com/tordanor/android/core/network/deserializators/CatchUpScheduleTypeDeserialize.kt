/*
 * Maps a JSON string onto a CatchUpScheduleType for Jackson, and falls back to HOURLY for anything
 * it does not recognise.
 */
package com.tordanor.android.core.network.deserializators

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.tordanor.android.core.data.CatchUp
import java.io.IOException

class CatchUpScheduleTypeDeserialize : StdDeserializer<CatchUp.CatchUpScheduleType>(CatchUp.CatchUpScheduleType::class.java) {
    @Throws(IOException::class)
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): CatchUp.CatchUpScheduleType {
        // HOURLY is also returned when the parser is null or the current token is not a string,
        // for example a number or JSON null.
        var result = CatchUp.CatchUpScheduleType.HOURLY

        if (p != null && p.currentToken == JsonToken.VALUE_STRING) {
            val value = p.valueAsString
            // Only an exact, case-sensitive match of the EPG name gives EPG, so "epg" or an
            // unknown name gives HOURLY.
            result = if (value == CatchUp.CatchUpScheduleType.EPG.name) {
                CatchUp.CatchUpScheduleType.EPG
            } else if (value == CatchUp.CatchUpScheduleType.HOURLY.name) {
                CatchUp.CatchUpScheduleType.HOURLY
            } else {
                CatchUp.CatchUpScheduleType.HOURLY
            }
        }

        return result
    }
}
