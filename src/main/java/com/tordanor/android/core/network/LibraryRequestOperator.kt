/*
 * Comparison operators sent as parameter values for time filters.
 */
package com.tordanor.android.core.network

enum class LibraryRequestOperator(var paramValue: String) : FilterParam {
    GTE("GTE"),
    GT("GT"),
    LTE("LTE"),
    LT("LT")
}
