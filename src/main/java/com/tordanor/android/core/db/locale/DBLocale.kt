/*
 * Room row mapping a language code to its language name.
 */
package com.tordanor.android.core.db.locale

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

/**
 * id is generated when null; code must be unique.
 */
@Entity(tableName = "Locales", indices = [Index(value = ["code"], unique = true)])
data class DBLocale(@PrimaryKey(autoGenerate = true) val id: Int?, val code: String, val language: String){
}
