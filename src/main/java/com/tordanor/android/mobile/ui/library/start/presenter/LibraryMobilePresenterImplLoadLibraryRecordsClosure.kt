/*
 * Loads one page of library records. The layout is frozen while the presenter's records are
 * cleared on the IO dispatcher, then unfrozen. A filter request is built from the model's status,
 * name and date settings and handed to the net presenter. Clearing always finishes before the
 * request is built.
 */
package com.tordanor.android.mobile.ui.library.start.presenter

import com.tordanor.android.core.data.recordsfilters.BaseFilterEntity
import com.tordanor.android.core.data.recordsfilters.FilterRequest
import com.tordanor.android.core.network.createSortParamForLibraryFilterRequest
import com.tordanor.android.core.network.createStatusesForLibraryFilterRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

@Suppress("EXPERIMENTAL_API_USAGE")
internal class LibraryMobilePresenterImplLoadLibraryRecordsClosure(
    private val presenter: LibraryMobilePresenterImpl,
    private val startPage: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.libraryView.setLayoutFrozen(true)
        // await suspends here until clearing ends, so the layout stays frozen for the whole clear.
        CoroutineScope(Dispatchers.IO).async { presenter.clearRecords() }.await()
        presenter.libraryView.setLayoutFrozen(false)
        val statusFilter = presenter.libraryModel.statusFilterParams
        val dateFilter = presenter.libraryModel.dateFilterParams
        val nameFilter = presenter.libraryModel.nameFilterParams

        var baseFilterEntity: BaseFilterEntity? = null
        // Only a set status narrows the request; otherwise baseFilterEntity stays null in the
        // request.
        when {
            statusFilter.libraryRequestRecordStatus != null -> {
                val statuses = createStatusesForLibraryFilterRequest(statusFilter.libraryRequestRecordStatus!!, null)
                baseFilterEntity = BaseFilterEntity(statuses = statuses)
            }
        }

        val pageSize = 15
        val filter = FilterRequest(
            startPage,
            pageSize,
            createSortParamForLibraryFilterRequest(nameFilter.libraryRequestSortOrder, dateFilter.libraryRequestSortOrder),
            baseFilterEntity
        )

        // If libraryNetPresenter is null, nothing is loaded and the records stay cleared.
        presenter.libraryNetPresenter?.loadLibraryRecords(filter, startPage)
    }
}
