/*
 * Callback invoked when a LibraryRecord has been picked.
 */
package com.tordanor.android.stb.ui.library.start.grid

import com.tordanor.android.core.data.LibraryRecord

interface OnItemChoose {
    fun onItemChoose(libraryRecord: LibraryRecord)
}
