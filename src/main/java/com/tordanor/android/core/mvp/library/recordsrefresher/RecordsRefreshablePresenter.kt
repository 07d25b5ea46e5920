/*
 * Presenter contract: refresh by catch-up helper or by record id, plus binding and unbinding a
 * view.
 */
package com.tordanor.android.core.mvp.library.recordsrefresher

import com.tordanor.android.core.data.CatchupHelper

interface RecordsRefreshablePresenter {
    fun refreshRecord(catchupHelper: CatchupHelper)
    fun refreshRecord(libraryRecordId: Int)

    fun bindView(recordsRefreshableView: RecordsRefreshableView)
    fun unbindView()
}
