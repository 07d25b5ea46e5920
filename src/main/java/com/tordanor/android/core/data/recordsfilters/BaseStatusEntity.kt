/*
 * Carries the same channel, stream type, search and time criteria as BaseFilterEntity, without
 * statuses, as a data class for Jackson JSON.
 */
package com.tordanor.android.core.data.recordsfilters

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Without a JsonInclude annotation, whether null fields appear in the JSON depends on the mapper's
 * settings.
 */
data class BaseStatusEntity(
    @field:JsonProperty("channelIds")
    val channelIds: List<Int>? = null,
    @field:JsonProperty("streamType")
    val streamType: String? = null,
    @field:JsonProperty("stopTimeFilter")
    val stopTimeFilter: BaseTimeFilterEntity? = null,
    @field:JsonProperty("searchStr")
    val searchStr: String? = null,
    @field:JsonProperty("startTimeFilter")
    val startTimeFilter: BaseTimeFilterEntity? = null,
    @field:JsonProperty("addedTimeFilter")
    val addedTimeFilter: BaseTimeFilterEntity? = null,
    @field:JsonProperty("lastRetryTimeFilter")
    val lastRetryTimeFilter: BaseTimeFilterEntity? = null
)
