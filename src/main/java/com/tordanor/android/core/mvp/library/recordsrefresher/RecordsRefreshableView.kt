/*
 * View contract: receives each refreshed library record and exposes a name for itself.
 */
package com.tordanor.android.core.mvp.library.recordsrefresher

import com.tordanor.android.core.GlobView
import com.tordanor.android.core.data.LibraryRecord

interface RecordsRefreshableView : GlobView {
    fun onRecordUploaded(libraryRecord: LibraryRecord)

    fun getViewName(): String
}
