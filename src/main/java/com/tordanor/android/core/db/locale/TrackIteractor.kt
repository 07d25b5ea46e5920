/*
 * Contract for recording track languages and reading them back ranked by popularity.
 */
package com.tordanor.android.core.db.locale

import com.tordanor.android.core.data.Track

interface TrackIteractor {
    fun insertSystemLang()
    fun insertPopularLang(track: Track)
    fun getPopularLocaleForSubtitles(): List<DBLocale>
    fun getPopularLocaleForAudio(): List<DBLocale>
}
