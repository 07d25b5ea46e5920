/*
 * A suspend function object for the presenter: it runs a show-records closure on the IO
 * dispatcher, passing this instance so the closure can reach presenter, and awaits it before
 * unfreezing the library layout.
 */
package com.tordanor.android.mobile.ui.library.start.presenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

@Suppress("EXPERIMENTAL_API_USAGE")
internal class LibraryMobilePresenterImplAddMediaDataClosure(
    val presenter: LibraryMobilePresenterImpl
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Runs the IO part, then unfreezes the list layout
        CoroutineScope(Dispatchers.IO).async(block = LibraryMobilePresenterImplAddMediaDataShowRecordsClosure(this)).await().also {
            presenter.libraryView.setLayoutFrozen(false)
        }
    }
}
