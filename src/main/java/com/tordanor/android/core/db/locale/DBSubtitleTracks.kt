/*
 * Room row storing a popularity score for one locale's subtitle tracks.
 */
package com.tordanor.android.core.db.locale

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

/**
 * parentId matches a Locales id.
 */
@Entity(tableName = "SubtitleTracks", indices = [Index(value = ["parentId"], unique = true)])
data class DBSubtitleTracks(@PrimaryKey var parentId: Int?, var score: Int)
