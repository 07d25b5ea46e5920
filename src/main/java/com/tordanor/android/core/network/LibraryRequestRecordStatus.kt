/*
 * Record statuses; the chosen value decides which filter slots are filled.
 */
package com.tordanor.android.core.network

enum class LibraryRequestRecordStatus(var paramValue: String) : FilterParam {
    ERROR("ERROR"),
    PENDING("PENDING"),
    READY("READY"),
    SCHEDULED("SCHEDULED"),
    RETRY("RETRY")
}
