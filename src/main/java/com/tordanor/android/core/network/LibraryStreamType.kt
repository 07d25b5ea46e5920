/*
 * Stream types; createStatusesForLibraryFilterRequest uses only TV.
 */
package com.tordanor.android.core.network

enum class LibraryStreamType(var paramValue: String) : FilterParam {
    TV("TV"),
    VOD("VOD")
}
