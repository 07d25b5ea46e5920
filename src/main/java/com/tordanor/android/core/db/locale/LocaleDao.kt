/*
 * Room DAO that stores locales and counts how popular each one is for audio and for subtitles. A
 * score row is inserted once per locale, later choices increment it, and the join queries rank
 * locales by that score.
 */
package com.tordanor.android.core.db.locale

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface LocaleDao {

    /**
     * IGNORE skips a duplicate code, and Room then returns -1 instead of the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertLocale(localeWrapper: DBLocale) : Long

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertPopularAudio(popAudio: DBAudioTracks)

    /**
     * Only increments an existing row, so insertPopularAudio must have run first for this id.
     */
    @Query("UPDATE AudioTracks SET score=score+1 WHERE parentId = :id")
    fun updatePopularAudio(id: Int)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertPopularSubtitles(popSub: DBSubtitleTracks)

    /**
     * Same increment for subtitles; no row is created if none exists.
     */
    @Query("UPDATE SubtitleTracks SET score = score+1 WHERE parentId = :id")
    fun updatePopularSubtitles(id: Int)

    //Get data
    @Query("SELECT * FROM Locales WHERE code = :outsideCode LIMIT 1 ")
    fun getLocale(outsideCode: String): DBLocale?

    @Query("SELECT * FROM Locales,AudioTracks WHERE :parentId = id AND parentId = id LIMIT 1")
    fun getPopularLocaleForAudio(parentId: Int): DBAudioTracks?

    @Query("SELECT * FROM Locales,SubtitleTracks WHERE :parentId = id AND parentId = id LIMIT 1")
    fun getPopularLocaleForSubtitles(parentId: Int): DBSubtitleTracks?

    @Query("SELECT * FROM Locales,AudioTracks WHERE parentId = id ORDER BY score DESC")
    fun getPopularLocalesForAudio(): List<DBLocale>

    @Query("SELECT * FROM Locales,SubtitleTracks WHERE parentId = id ORDER BY score DESC")
    fun getPopularLocalesForSubtitles(): List<DBLocale>

}
