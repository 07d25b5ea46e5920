/*
 * Pairs an optional time in seconds with an optional operator string to compare it by.
 */
package com.tordanor.android.core.data.recordsfilters

import com.fasterxml.jackson.annotation.JsonProperty

data class BaseTimeFilterEntity(
    @field:JsonProperty("timeSec")
    val timeSec: Long? = null,
    @field:JsonProperty("operator")
    val operator: String? = null
)
