/*
 * Lists five status constants that a library record can hold.
 */
package com.tordanor.android.core.data

enum class LibraryRecordStatus {
    PENDING,
    READY,
    ERROR,
    RETRY,
    SCHEDULED
}
