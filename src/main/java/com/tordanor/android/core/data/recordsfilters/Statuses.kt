/*
 * Jackson data model holding one optional BaseStatusEntity for each status key (ERROR, PENDING,
 * READY, SCHEDULED, RETRY); any key missing from the JSON stays null.
 */
package com.tordanor.android.core.data.recordsfilters

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Null statuses are left out when serialized.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class Statuses(

    @field:JsonProperty("ERROR")
    val error: BaseStatusEntity? = null,

    @field:JsonProperty("PENDING")
    val pending: BaseStatusEntity? = null,

    @field:JsonProperty("READY")
    val ready: BaseStatusEntity? = null,

    @field:JsonProperty("SCHEDULED")
    val scheduled: BaseStatusEntity? = null,

    @field:JsonProperty("RETRY")
    val retry: BaseStatusEntity? = null

)
