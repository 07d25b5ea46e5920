/*
 * Properties a library request can sort by, with their wire names.
 */
package com.tordanor.android.core.network

enum class LibraryRequestSortBy(var paramValue: String): FilterParam {
    ID("id"),
    NAME("name"),
    ADDEDTIME("addedTime")
}
