/*
 * Contract for fetching lists of popular subtitle and audio locale records.
 */
package com.tordanor.android.core.mvp.settings

import com.tordanor.android.core.db.locale.DBLocale

interface SettingsPresenter {
    fun getPopularSubtitleFromDb(): List<DBLocale>
    fun getPopularAudioFromDb(): List<DBLocale>
}
