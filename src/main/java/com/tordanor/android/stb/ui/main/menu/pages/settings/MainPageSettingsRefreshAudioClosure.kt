/*
 * Works as a suspend lambda over the caller's scope. The AtomicReference carries the fetched list
 * from the database step to the main-thread adapter step.
 */
package com.tordanor.android.stb.ui.main.menu.pages.settings

import com.tordanor.android.core.db.locale.DBLocale
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

// Loads the popular audio languages from the database, then hands them to the adapter.
internal class MainPageSettingsRefreshAudioClosure(
    private val settings: MainPageSettings,
    private val audioListDB: AtomicReference<List<DBLocale>?>,
    private val audioAdapter: LanguageAdapter,
    private val audioLang: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Awaiting at once keeps the read strictly before the update, and a failure rethrows here,
        // so the adapter is not updated.
        scope.async { audioListDB.set(settings.settingsPresenter!!.getPopularAudioFromDb()) }.await()
        withContext(Dispatchers.Main) { audioAdapter.setList(audioListDB.get(), audioLang) }
    }
}
