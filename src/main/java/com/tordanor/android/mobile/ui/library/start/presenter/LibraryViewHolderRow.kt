/*
 * A contract for library list rows: each binds a record with its position and shows or checks a
 * removal marker.
 */
package com.tordanor.android.mobile.ui.library.start.presenter

import com.tordanor.android.core.data.LibraryRecord

interface LibraryViewHolderRow {
    fun setLibraryRecord(libraryRecord: LibraryRecord, position: Int)
    fun setRemoveMarkerChecked(checked: Boolean)
    fun setCheckBoxVisibility(visible: Boolean)
}
