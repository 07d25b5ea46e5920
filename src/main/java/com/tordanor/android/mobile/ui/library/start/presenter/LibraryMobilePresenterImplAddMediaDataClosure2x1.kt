package com.tordanor.android.mobile.ui.library.start.presenter

import kotlinx.coroutines.CoroutineScope

/**
 * IO part of [LibraryMobilePresenterImplAddMediaDataClosure2]: goes through the records the model holds (logs them).
 */
internal class LibraryMobilePresenterImplAddMediaDataClosure2x1(
    val closure: LibraryMobilePresenterImplAddMediaDataClosure2
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        closure.presenter.showRecords()
    }
}
