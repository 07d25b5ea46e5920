/*
 * Helpers that turn library record lists and optional query options into strings and a map of
 * request parameters. Every option defaults to null and is put into the map only when it is
 * non-null. Callers therefore pass just the filters they need, and absent options are left out of
 * the map as keys rather than sent with empty values.
 */
package com.tordanor.android.core.network

import com.tordanor.android.core.data.LibraryRecord

const val MAX_REQUEST_RECORDS_COUNT = 100

class LibraryReq {
    companion object {
        /**
         * Joins record ids with commas and no spaces. For example, ids 3 and 7 give "3,7".
         */
        fun createRecordsIdsList(libraryRecords: List<LibraryRecord>): String {
            return libraryRecords.joinToString(separator = ",") { it.id.toString() }
        }

        fun createParamsMap(
            page: Int? = null,
            size: Int? = null,
            sortBy: LibraryRequestSortBy? = null,
            sortOrder: LibraryRequestSortOrder? = null,
            channels: List<Int>? = null,
            start: Long? = null,
            startOp: LibraryRequestOperator? = null,
            stop: Long? = null,
            stopOp: LibraryRequestOperator? = null,
            addedTime: Long? = null,
            type: String? = null,
            status: List<LibraryRequestRecordStatus>? = null,
            q: String? = null,
            lastRetryTime: Int? = null,
            lastRetryTimeOp: LibraryRequestOperator? = null
        ): HashMap<String, String> {
            val params = HashMap<String, String>()
            page?.let { params["page"] = it.toString() }
            // The page size is sent under the key "count", not "size".
            size?.let { params["count"] = it.toString() }
            sortBy?.let { params["sort-by"] = it.paramValue }
            sortOrder?.let { params["sort-order"] = it.paramValue }
            channels?.let { params["channels"] = it.joinToString(",") }

            start?.let { params["start"] = it.toString() }
            startOp?.let { params["startOp"] = it.paramValue }

            stop?.let { params["stop"] = it.toString() }
            stopOp?.let { params["stopOp"] = it.paramValue }

            addedTime?.let { params["addedTime"] = it.toString() }

            type?.let { params["type"] = it }


            // Statuses are joined by the enum's toString, which is its name. For every status
            // value, that name matches its paramValue.
            status?.let { params["status"] = it.joinToString(",") }
            q?.let { params["q"] = it }

            lastRetryTime?.let { params["lastRetryTime"] = it.toString() }
            lastRetryTimeOp?.let { params["lastRetryTimeOp"] = it.paramValue }

            return params
        }
    }
}
