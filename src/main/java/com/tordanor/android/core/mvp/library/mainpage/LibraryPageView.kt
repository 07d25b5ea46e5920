/*
 * Contract for the library main page screen: one callback delivers the loaded records, and
 * separate callbacks report an unsuccessful response, a thrown error, or an empty response.
 */
package com.tordanor.android.core.mvp.library.mainpage

import com.tordanor.android.core.GlobView
import com.tordanor.android.core.data.LibraryRecord
import retrofit2.Response

interface LibraryPageView : GlobView {
    fun onLibraryRecordsLoaded(libraryRecords: List<LibraryRecord>)
    fun onProgrammeLoadingUnsuccessful(response: Response<*>)
    fun onProgrammeLoadingError(throwable: Throwable?)
    fun onEmptyResponse()
}
