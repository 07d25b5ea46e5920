/*
 * Sort directions sent as sort-order or direction parameter values.
 */
package com.tordanor.android.core.network

enum class LibraryRequestSortOrder(var paramValue: String) : FilterParam {
    ASC("ASC"),
    DESC("DESC")
}
