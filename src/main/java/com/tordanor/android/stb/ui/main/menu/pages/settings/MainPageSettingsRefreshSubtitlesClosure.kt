/*
 * The subtitle counterpart of the audio refresh is a suspend lambda run in the caller's scope. The
 * AtomicReference passes the fetched list to the main-thread adapter update.
 */
package com.tordanor.android.stb.ui.main.menu.pages.settings

import com.tordanor.android.core.db.locale.DBLocale
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

// Loads the popular subtitle languages from the database, then hands them to the adapter.
internal class MainPageSettingsRefreshSubtitlesClosure(
    private val settings: MainPageSettings,
    private val subListDB: AtomicReference<List<DBLocale>?>,
    private val subAdapter: LanguageAdapter,
    private val subtitleLang: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // An async with an immediate await makes the read finish before the update, and any
        // failure is rethrown here, leaving the adapter unchanged.
        scope.async { subListDB.set(settings.settingsPresenter!!.getPopularSubtitleFromDb()) }.await()
        withContext(Dispatchers.Main) { subAdapter.setList(subListDB.get(), subtitleLang) }
    }
}
