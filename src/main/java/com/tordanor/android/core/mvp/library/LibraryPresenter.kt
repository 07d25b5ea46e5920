/*
 * Declares the library screen's presenter, which receives interactor results by extending
 * OnLoadFinished and offers view-facing actions that, unlike the interactor's, take no
 * AppTordanor.
 */
package com.tordanor.android.core.mvp.library

import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.recordsfilters.FilterRequest

interface LibraryPresenter : LibraryInteractor.OnLoadFinished {

    fun loadLibraryRecords(requestBody: FilterRequest, startPage: Int)

    fun removePages(lastCompleteLoadedPage: Int)

    fun refreshRecord(recordID: Int)

    fun sendRemoveRecordsRequest(libraryRecord: LibraryRecord)

    fun sendRemoveRecordsRequest(libraryRecords: List<LibraryRecord>)

    fun sendRequestForCreateRecord(record: LibraryRecord)

    fun onDestroy()

}
