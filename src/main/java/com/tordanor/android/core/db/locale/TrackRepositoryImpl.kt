/*
 * Records which languages the user's audio and subtitle tracks use. It keeps one locale row per
 * language code and, for each track kind, a popularity row tied to that locale. insertPopularLang
 * picks a path by track type and runs it on an IO coroutine. That path turns the track's language
 * into a code and an English caption, then creates the locale with its popularity row, adds a
 * missing popularity row, or updates the existing one. insertSystemLang seeds the device language
 * and then English with rows that start at 0.
 */
package com.tordanor.android.core.db.locale

import com.tordanor.android.core.AppTordanor
import com.tordanor.android.core.data.Track
import com.tordanor.android.core.data.TrackType
import com.tordanor.android.core.db.AppDataBase
import com.tordanor.android.core.utils.UtilsCore
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.lang3.LocaleUtils

class TrackRepositoryImpl(val appTordanor: AppTordanor) : TrackRepository {
    private val dao: LocaleDao = AppDataBase.getInstance(appTordanor.appContext).getLocaleDao()
    /**
     * All work launched on this scope runs on the IO dispatcher, so insertPopularLang returns
     * before the database is touched.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    override fun insertPopularLang(track: Track) {
        scope.launch {
            // Tracks of any other type are ignored.
            when (track.trackType) {
                TrackType.TEXT -> {
                    insertPopularSubtitles(track)
                }
                TrackType.AUDIO -> {
                    insertPopularAudio(track)
                }
                else -> Unit
            }
        }
    }

    /**
     * Reduces a locale string to its language part, so "en_US" becomes "en"; a string LocaleUtils
     * rejects is returned unchanged.
     */
    private fun parseToValidCode(code: String): String {
        var validCode = code
        try {
            validCode = LocaleUtils.toLocale(code).language
        } catch (error: IllegalArgumentException) {
            // not a valid locale string, keep the code as given
        }
        return validCode
    }

    /**
     * Gives the English name of the track's language, so "fr" yields "French"; if the language
     * can't be parsed, it falls back to the track's caption and then to the raw language string.
     */
    private fun parseToValidCaption(track: Track): String {
        var caption = ""
        try {
            caption = LocaleUtils.toLocale(track.language).getDisplayLanguage(Locale.ENGLISH)
        } catch (error: IllegalArgumentException) {
            caption = if (track.caption != null) track.caption!! else track.language!!
        }
        return caption
    }


    private fun insertPopularAudio(track: Track) {
        val code = parseToValidCode(code = track.language!!)
        val caption = parseToValidCaption(track)

        // The lookup uses the normalised code, so "en_US" and "en" tracks share one locale row.
        val locale = dao.getLocale(parseToValidCode(code))
        val popularLang = DBAudioTracks(null, 1)
        // There are three outcomes: a new locale with its popularity row, a popularity row added
        // for an existing locale, or the existing row passed to updatePopularAudio.
        if (locale == null) {
            val localeId = dao.insertLocale(DBLocale(null, code, caption))
            // The id returned by insertLocale becomes the parent of the new popularity row.
            popularLang.parentId = localeId.toInt()
            dao.insertPopularAudio(popularLang)
        } else {
            val popAudioDb = dao.getPopularLocaleForAudio(locale.id!!)
            if (popAudioDb == null) {
                popularLang.parentId = locale.id
                dao.insertPopularAudio(popularLang)
            } else {
                dao.updatePopularAudio(locale.id)
            }
        }
    }

    /**
     * Follows the same steps as insertPopularAudio but writes to the subtitle popularity rows.
     */
    private fun insertPopularSubtitles(track: Track) {
        val code = parseToValidCode(code = track.language!!)
        val caption = parseToValidCaption(track)

        val locale = dao.getLocale(code)
        val popularLang = DBSubtitleTracks(null, 1)
        if (locale == null) {
            val localeId =
                dao.insertLocale(DBLocale(null, code, caption))
            popularLang.parentId = localeId.toInt()
            dao.insertPopularSubtitles(popularLang)
        } else {
            val popSubDb = dao.getPopularLocaleForSubtitles(locale.id!!)
            if (popSubDb == null) {
                popularLang.parentId = locale.id
                dao.insertPopularSubtitles(popularLang)
            } else {
                dao.updatePopularSubtitles(locale.id)
            }
        }
    }


    /**
     * Calls the DAO directly without the IO scope, so the caller's thread runs the query.
     */
    override fun getPopularLocaleForSubtitles(): List<DBLocale> = dao.getPopularLocalesForSubtitles()


    override fun getPopularLocaleForAudio(): List<DBLocale> = dao.getPopularLocalesForAudio()

    /**
     * Seeds the device language and then English as locales whose popularity rows start at 0.
     */
    override fun insertSystemLang() {
        CoroutineScope(Dispatchers.IO).launch {
            val code = Locale.getDefault().language
            val caption = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH)

            val localeId = dao.insertLocale(DBLocale(null, code, caption))
            // A -1 id from insertLocale is treated as no new locale, and no popularity rows are
            // added for it.
            if (localeId != -1L) {
                dao.insertPopularAudio(DBAudioTracks(localeId.toInt(), 0))
                dao.insertPopularSubtitles(DBSubtitleTracks(localeId.toInt(), 0))
            }
        }.invokeOnCompletion {
            val code = Locale.ENGLISH.language
            val caption = Locale.ENGLISH.getDisplayLanguage(Locale.ENGLISH)
            val localeId = dao.insertLocale(DBLocale(null, code, caption))
            if (localeId != -1L) {
                dao.insertPopularAudio(DBAudioTracks(localeId.toInt(), 0))
                dao.insertPopularSubtitles(DBSubtitleTracks(localeId.toInt(), 0))
                // English is saved as the default audio language only when its locale insert did
                // not return -1.
                UtilsCore.saveDefaultAudioLanguage(appTordanor.appContext, Locale.ENGLISH.language)
            }
        }
    }
}
