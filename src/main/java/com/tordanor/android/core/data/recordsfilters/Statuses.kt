package com.tordanor.android.core.data.recordsfilters

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonInclude(JsonInclude.Include.NON_NULL)
data class Statuses(

    @JsonProperty("ERROR")
    val error: BaseStatusEntity? = null,

    @JsonProperty("PENDING")
    val pending: BaseStatusEntity? = null,

    @JsonProperty("READY")
    val ready: BaseStatusEntity? = null,

    @JsonProperty("SCHEDULED")
    val scheduled: BaseStatusEntity? = null,

    @JsonProperty("RETRY")
    val retry: BaseStatusEntity? = null

)
