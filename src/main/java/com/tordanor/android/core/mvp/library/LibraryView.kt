/*
 * Callbacks the library screen receives, adding page loads, empty results, single-record upload
 * outcomes and removal to `GlobView`.
 */
package com.tordanor.android.core.mvp.library

import com.tordanor.android.core.GlobView
import com.tordanor.android.core.data.LibraryRecord
import retrofit2.Response

interface LibraryView : GlobView {

  fun onPageLoaded()
  fun onEmptyLibraryResponse()

  fun onLibraryRecordUploaded(libraryRecord: LibraryRecord)

  /**
   * Either the throwable or the response may be null, depending on how the upload failed.
   */
  fun onUnsuccessfulResponseForRecordUploading(libraryRecordID: Int, throwable: Throwable?, response: Response<*>?)
  fun onEmptyResponseForRecordUploading(libraryRecordID: Int)
  fun onRemovedRecords()
}
