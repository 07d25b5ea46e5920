/*
 * Names one sort key and its direction, both optional, as Jackson JSON properties.
 */
package com.tordanor.android.core.data.recordsfilters

import com.fasterxml.jackson.annotation.JsonProperty

data class BaseSortFilterEntity(
    @field:JsonProperty("property")
    val property: String? = null,
    @field:JsonProperty("direction")
    val direction: String? = null
)
