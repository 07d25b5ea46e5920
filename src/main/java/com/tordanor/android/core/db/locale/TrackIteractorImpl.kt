/*
 * Filters incoming tracks and delegates all locale work to a TrackRepositoryImpl built from the
 * app object.
 */
package com.tordanor.android.core.db.locale

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.Track

class TrackIteractorImpl(val appTordanor: AppTordanor): TrackIteractor {

    private val trackRepository: TrackRepository

    init {
        // Each instance builds its own repository.
        trackRepository = TrackRepositoryImpl(appTordanor)
    }

    override fun insertPopularLang(track: Track) {
        // Tracks with a null or empty language are ignored, so nothing is recorded for them.
        if(track.language != null && track.language!!.isNotEmpty()) {
            trackRepository.insertPopularLang(track)
        }
    }

    override fun getPopularLocaleForSubtitles(): List<DBLocale> {
        return trackRepository.getPopularLocaleForSubtitles()
    }

    override fun getPopularLocaleForAudio(): List<DBLocale> {
        return trackRepository.getPopularLocaleForAudio()
    }

    override fun insertSystemLang() {
        trackRepository.insertSystemLang()
    }

}
