/*
 * Callbacks the mobile presenter uses to drive the library screen: paging metadata, mode-dependent
 * buttons and progress, single-record or full-list refreshes, the select-all box, the remove
 * dialog and the move to playback.
 */
package com.tordanor.android.mobile.ui.library.start.view

import com.tordanor.android.core.data.LibraryRecord
import com.tordanor.android.core.data.PageMetaData

interface LibraryMobileView {
  fun setLastLoadedPageMetaData(pageMetaData: PageMetaData)
  fun setRemoveButtonEnabled(isEnabled: Boolean)
  fun refreshButtonVisibility()
  fun setTopAndBottomProgressVisibility()
  fun setLayoutFrozen(isFrozen: Boolean)
  fun onSendRefreshRetryStatusRequest(record: LibraryRecord)
  fun notifyRecord(position: Int)

  fun moveToPlayActivity(libraryRecord: LibraryRecord)

  fun refreshFilterCaptions()

  fun setMarkForAllCheckBox(isAllMarked: Boolean)

  fun notifyChangedRecords(needAllDataRefresh: Boolean)

  fun scrollToStartPosition()

  fun showDialog()

  fun synchronizeTryAgainStatus(record: LibraryRecord)

  /**
   * Returns the adapter's current item count.
   */
  fun getSizeFromDiffUtils(): Int

  fun getTopPage(): Int

  fun setTopPage(topPage: Int)
}
