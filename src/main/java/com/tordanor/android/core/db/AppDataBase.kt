/*
 * Declares the Room database over the locale and track-score tables and exposes LocaleDao for
 * reading and writing them.
 */
package com.tordanor.android.core.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import com.tordanor.android.core.db.locale.DBAudioTracks
import com.tordanor.android.core.db.locale.DBLocale
import com.tordanor.android.core.db.locale.DBSubtitleTracks
import com.tordanor.android.core.db.locale.LocaleDao

/**
 * Changing the schema of any listed entity requires raising this version number.
 */
@Database(entities = [DBLocale::class, DBAudioTracks::class, DBSubtitleTracks::class], version = 1)
abstract class AppDataBase : RoomDatabase() {
    abstract fun getLocaleDao(): LocaleDao

    companion object {

        const val DATABASE_NAME: String = "tordanor_data.db"

        fun getInstance(context: Context): AppDataBase {
            // Builds a new database object on every call, so callers must keep and share the
            // returned instance themselves.
            return Room.databaseBuilder(context, AppDataBase::class.java, DATABASE_NAME)
                .build()
        }
    }
}
