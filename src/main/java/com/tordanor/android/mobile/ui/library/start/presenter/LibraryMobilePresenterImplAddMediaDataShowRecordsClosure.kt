package com.tordanor.android.mobile.ui.library.start.presenter

import kotlinx.coroutines.CoroutineScope

/**
 * IO part of [LibraryMobilePresenterImplAddMediaDataClosure]: goes through the records the model holds (logs them).
 */
internal class LibraryMobilePresenterImplAddMediaDataShowRecordsClosure(
    val closure: LibraryMobilePresenterImplAddMediaDataClosure
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs on Dispatchers.IO, so showRecords must not touch views.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        closure.presenter.showRecords()
    }
}
