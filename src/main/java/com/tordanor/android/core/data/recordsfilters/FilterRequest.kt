/*
 * Wraps a filter with paging and sort keys for Jackson; page and size are vars, so a request can
 * move to another page in place.
 */
package com.tordanor.android.core.data.recordsfilters

import com.fasterxml.jackson.annotation.JsonProperty

data class FilterRequest(
    @field:JsonProperty("page")
    var page: Int? = null,
    @field:JsonProperty("size")
    var size: Int? = null,
    @field:JsonProperty("sort")
    private val sort: List<BaseSortFilterEntity>? = null,
    @field:JsonProperty("filter")
    private val filter: BaseFilterEntity? = null
)
