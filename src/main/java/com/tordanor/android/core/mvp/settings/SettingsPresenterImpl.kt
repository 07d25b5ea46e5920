/*
 * Serves the settings locale lists by passing each call to a TrackIteractorImpl built from the app
 * instance at construction. Nothing is cached or filtered here, so each call returns exactly what
 * the interactor returns at that moment.
 */
package com.tordanor.android.core.mvp.settings

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.db.locale.DBLocale
import com.tordanor.android.core.db.locale.TrackIteractorImpl

class SettingsPresenterImpl(appTordanor: AppTordanor) : SettingsPresenter {
    private var trackIteractor: TrackIteractorImpl = TrackIteractorImpl(appTordanor)

    override fun getPopularSubtitleFromDb(): List<DBLocale> {
        return trackIteractor.getPopularLocaleForSubtitles()
    }

    override fun getPopularAudioFromDb(): List<DBLocale> {
        return trackIteractor.getPopularLocaleForAudio()
    }
}
