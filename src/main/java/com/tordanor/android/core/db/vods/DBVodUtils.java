/*
 * Stores video-on-demand records in one SQLite table and reads them back, along with each title's
 * playback position and the time it was last watched. Writes use a write connection and reads use
 * a read connection, both taken from DBPendingRequestEngine for the app context. Every write
 * builds a full row through createVodContentValues, which stamps last_update with the current
 * time. Inserts replace any row with the same id, while updates and deletes target a single id,
 * and removeAbsentsVodsFromDB prunes rows whose ids are missing from a fresh list. The
 * watched-list readers rebuild Vod objects from rows flagged as watched, newest first.
 */
package com.tordanor.android.core.db.vods;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.data.VodResolution;
import com.tordanor.android.core.db.DBPendingRequestEngine;
import com.tordanor.android.core.utils.DateFormatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members, so callers never create an instance; no state is shared between calls
 * other than the database itself.
 */
public class DBVodUtils {
    //---------------------vod unique table-----------------------
    private static final String DB_TABLE_VOD = "vod";
    /**
     * Column names are reused by the schema, the ContentValues builders and the cursor readers, so
     * renaming one constant changes all three together.
     */
    private static final String DB_VOD_TABLE_FIELD_ID = "id";
    private static final String DB_VOD_TABLE_FIELD_NAME = "name";
    private static final String DB_VOD_TABLE_FIELD_IMG = "img";
    private static final String DB_VOD_TABLE_FIELD_DESCRIPTION = "description";
    private static final String DB_VOD_TABLE_FIELD_DIRECTORS = "directors";
    private static final String DB_VOD_TABLE_FIELD_STARS = "stars";
    private static final String DB_VOD_TABLE_FIELD_YEAR = "year";
    private static final String DB_VOD_TABLE_FIELD_RESOLUTION = "resolution";
    private static final String DB_VOD_TABLE_FIELD_AGE_RATING = "age_rating";
    private static final String DB_VOD_TABLE_FIELD_LENGTH = "length";
    private static final String DB_VOD_TABLE_FIELD_PRICE = "price";
    private static final String DB_VOD_TABLE_FIELD_ENABLED = "enabled";
    private static final String DB_VOD_TABLE_FIELD_VIEWS = "views";
    private static final String DB_VOD_TABLE_FIELD_TRAILERS_ENABLED = "trailers_enabled";
    private static final String DB_VOD_TABLE_FIELD_NETWORKS = "networks";
    private static final String DB_VOD_TABLE_FIELD_WATCHED = "watched";
    private static final String DB_VOD_TABLE_FIELD_LATEST_POSITION = "latest_position";
    private static final String DB_VOD_TABLE_FIELD_LAST_UPDATE = "last_update";
    private static final String DB_VOD_TABLE_FIELD_WATCHED_DATE = "watched_date";

    /**
     * Because id is INTEGER PRIMARY KEY, it is the row key, and CONFLICT_REPLACE in insertVod
     * matches existing rows on it. Boolean flags and resolution are stored as INTEGER, and price
     * is stored as REAL. last_update cannot be null and is 0 for rows written without it.
     */
    public static final String DB_SQL_CREATE_VOD_TABLE = "CREATE TABLE " + DB_TABLE_VOD + "("
            + DB_VOD_TABLE_FIELD_ID + " INTEGER PRIMARY KEY, "
            + DB_VOD_TABLE_FIELD_NAME + " TEXT, "
            + DB_VOD_TABLE_FIELD_IMG + " TEXT, "
            + DB_VOD_TABLE_FIELD_WATCHED + " INTEGER, "
            + DB_VOD_TABLE_FIELD_WATCHED_DATE + " INTEGER, "
            + DB_VOD_TABLE_FIELD_DESCRIPTION + " TEXT, "
            + DB_VOD_TABLE_FIELD_DIRECTORS + " TEXT, "
            + DB_VOD_TABLE_FIELD_STARS + " TEXT, "
            + DB_VOD_TABLE_FIELD_YEAR + " INTEGER, "
            + DB_VOD_TABLE_FIELD_RESOLUTION + " INTEGER, "
            + DB_VOD_TABLE_FIELD_AGE_RATING + " TEXT, "
            + DB_VOD_TABLE_FIELD_LENGTH + " TEXT, "
            + DB_VOD_TABLE_FIELD_PRICE + " REAL, "
            + DB_VOD_TABLE_FIELD_ENABLED + " INTEGER, "
            + DB_VOD_TABLE_FIELD_VIEWS + " INTEGER, "
            + DB_VOD_TABLE_FIELD_TRAILERS_ENABLED + " INTEGER, "
            + DB_VOD_TABLE_FIELD_NETWORKS + " TEXT, "
            + DB_VOD_TABLE_FIELD_LATEST_POSITION + " INTEGER, "
            + DB_VOD_TABLE_FIELD_LAST_UPDATE + " INTEGER NOT NULL DEFAULT 0" + " )";

    /**
     * IF EXISTS lets this run on a database where the table was never created, without raising an
     * error.
     */
    public static final String DB_SQL_DROP_VOD_TABLE = " DROP TABLE IF EXISTS " + DB_TABLE_VOD;

    private static final String DB_SQL_SELECT_ALL_VODS_ID = "SELECT " + DB_VOD_TABLE_FIELD_ID + " FROM " + DB_TABLE_VOD;
    private static final String DB_SQL_SELECT_ALL_VODS = "SELECT * FROM " + DB_TABLE_VOD;
    /**
     * Selects only rows whose watched flag is stored as 1, with the most recently watched first by
     * watched_date in milliseconds.
     */
    private static final String DB_SQL_SELECT_WATCHED_VODS = "SELECT * FROM " + DB_TABLE_VOD + " WHERE " + DB_VOD_TABLE_FIELD_WATCHED + " = 1" + " ORDER BY " + DB_VOD_TABLE_FIELD_WATCHED_DATE + " DESC ";
    /**
     * The %1$d placeholder takes the row limit; getLastWatchedMovies fills it with String.format
     * before running the query.
     */
    private static final String DB_SQL_SELECT_WATCHED_VODS_WITH_RESTRICTION = "SELECT * FROM " + DB_TABLE_VOD + " WHERE " + DB_VOD_TABLE_FIELD_WATCHED + " = 1" + " ORDER BY " + DB_VOD_TABLE_FIELD_WATCHED_DATE + " DESC " + " LIMIT %1$d";
    /**
     * The %1$s placeholder takes the VOD id, so the query returns at most one row because id is
     * the primary key.
     */
    private static final String DB_SQL_SELECT_WATCHED_VOD_CURRENT_POSITION = "SELECT " + DB_VOD_TABLE_FIELD_LATEST_POSITION + " FROM " + DB_TABLE_VOD + " WHERE " + DB_VOD_TABLE_FIELD_ID + " = %1$s ";
    //---------------------end of vod unique table--------------------

    private static ContentValues createVodContentValues(DBVodModel model) {
        // Builds a complete row from the model, so updates through this map overwrite every
        // column, not just the changed ones.
        ContentValues values = new ContentValues();
        values.put(DB_VOD_TABLE_FIELD_ID, model.getId());
        values.put(DB_VOD_TABLE_FIELD_NAME, model.getName());
        values.put(DB_VOD_TABLE_FIELD_IMG, model.getImageUrl());
        values.put(DB_VOD_TABLE_FIELD_DESCRIPTION, model.getDescription());
        values.put(DB_VOD_TABLE_FIELD_DIRECTORS, model.getDirectors());
        values.put(DB_VOD_TABLE_FIELD_STARS, model.getStars());
        values.put(DB_VOD_TABLE_FIELD_YEAR, model.getYear());
        // Resolution is reduced to a boolean that is true only for HD, so any other resolution is
        // stored as false and read back as SD.
        values.put(DB_VOD_TABLE_FIELD_RESOLUTION, model.getResolution() == VodResolution.HD);
        values.put(DB_VOD_TABLE_FIELD_AGE_RATING, model.getAgeRatings());
        values.put(DB_VOD_TABLE_FIELD_LENGTH, model.getLength());
        // The price must be non-null, because doubleValue is called on it. Converting to double
        // means the value read back through BigDecimal.valueOf can differ from the original
        // decimal scale.
        values.put(DB_VOD_TABLE_FIELD_PRICE, model.getPrice().doubleValue());
        values.put(DB_VOD_TABLE_FIELD_ENABLED, model.isEnabled());
        values.put(DB_VOD_TABLE_FIELD_VIEWS, model.getViews());
        values.put(DB_VOD_TABLE_FIELD_TRAILERS_ENABLED, model.isTrailersEnabled());
        values.put(DB_VOD_TABLE_FIELD_NETWORKS, model.getNetworks());
        values.put(DB_VOD_TABLE_FIELD_WATCHED, model.isWatched());
        values.put(DB_VOD_TABLE_FIELD_LATEST_POSITION, model.getLatestPosition());
        // last_update is always the time this map is built, not a value taken from the model.
        values.put(DB_VOD_TABLE_FIELD_LAST_UPDATE, DateFormatUtils.getCurrentTimeMillis());
        // A missing last-watched date is stored as 0, so such rows sort after every real date in
        // the newest-first watched queries.
        values.put(DB_VOD_TABLE_FIELD_WATCHED_DATE, model.getLastWatched() != null ? model.getLastWatched().getTime() : 0);
        return values;
    }

    /**
     * Wraps the Vod in a DBVodModel and overrides its position and last-watched time before
     * mapping. For example, a position of 90000 and a lastWatched of 1500 give latest_position
     * 90000 and watched_date 1500.
     */
    private static ContentValues createVodContentValues(Vod vod, long currentPosition, long lastWatched) {
        DBVodModel dbVodModel = new DBVodModel(vod);
        dbVodModel.setLatestPosition(currentPosition);
        dbVodModel.setLastWatched(new Date(lastWatched));
        return createVodContentValues(dbVodModel);
    }

    /**
     * Acts as an upsert: with CONFLICT_REPLACE, an existing row with the same id is removed and
     * the new full row is inserted in its place.
     */
    public static void insertVod(@NonNull AppTordanor app, Vod vod, long currentPosition, long lastWatched) {
        final ContentValues values = createVodContentValues(vod, currentPosition, lastWatched);

        SQLiteDatabase writeDb = DBPendingRequestEngine.getWriteConnection(app.getAppContext());
        writeDb.insertWithOnConflict(DB_TABLE_VOD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Uses the same replace-on-conflict upsert as the Vod overload, but takes the position and
     * watched date from the model as they are.
     */
    public static void insertVod(@NonNull AppTordanor app, DBVodModel vod) {
        final ContentValues values = createVodContentValues(vod);

        SQLiteDatabase writeDb = DBPendingRequestEngine.getWriteConnection(app.getAppContext());
        writeDb.insertWithOnConflict(DB_TABLE_VOD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Updates only an existing row matched by id; if no row has that id, nothing is written and no
     * row is created.
     */
    public static void updateVod(@NonNull AppTordanor app, DBVodModel vod) {
        final ContentValues values = createVodContentValues(vod);

        SQLiteDatabase writeDb = DBPendingRequestEngine.getWriteConnection(app.getAppContext());
        writeDb.update(DB_TABLE_VOD, values, DB_VOD_TABLE_FIELD_ID + " = ?", new String[]{String.valueOf(vod.getId())});
    }

    /**
     * Rewrites the whole row from the Vod with the given position and the current time as the
     * watched date. Like updateVod, it changes nothing when the id is not yet stored.
     */
    public static void setLatestPositionToVod(@NonNull AppTordanor appTordanor, Vod mResultVod, long currentPosition) {
        SQLiteDatabase writeDb = DBPendingRequestEngine.getWriteConnection(appTordanor.getAppContext());
        ContentValues values = createVodContentValues(mResultVod, currentPosition, DateFormatUtils.getCurrentTimeMillis());

        writeDb.update(DB_TABLE_VOD, values, DB_VOD_TABLE_FIELD_ID + " = ?", new String[]{String.valueOf(mResultVod.getId())});
    }

    /**
     * Returns the stored latest_position for the VOD's id, or 0 when no row exists. For example,
     * id 42 produces the query "WHERE id = 42", and a stored 90000 is returned as 90000.
     */
    public static long getVodCurrentPosition(@NonNull AppTordanor appTordanor, Vod vod) {
        SQLiteDatabase readable = DBPendingRequestEngine.getReadConnection(appTordanor.getAppContext());

        String query = String.format(DB_SQL_SELECT_WATCHED_VOD_CURRENT_POSITION, vod.getId());
        Cursor cursor = readable.rawQuery(query, null);
        long latestPos = 0;
        if (cursor.moveToFirst()) {
            latestPos = cursor.getLong(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_LATEST_POSITION));
        }
        // The cursor is closed on both the found and not-found paths before returning.
        cursor.close();
        return latestPos;
    }

    /**
     * Deleting an id that is not stored removes nothing and raises no error.
     */
    public static void deleteVod(@NonNull AppTordanor app, long vodId) {
        SQLiteDatabase writeDb = DBPendingRequestEngine.getWriteConnection(app.getAppContext());
        writeDb.delete(DB_TABLE_VOD, DB_VOD_TABLE_FIELD_ID + " = ?", new String[]{String.valueOf(vodId)});
    }

    /**
     * clear DB from records of vod if those not present in received actual list of Vods
     */
    public static void removeAbsentsVodsFromDB(@NonNull AppTordanor appTordanor, List<BaseEntity> baseEntityList) {
        ArrayList<Long> vodNetList = new ArrayList<>();
        for (BaseEntity baseEntity : baseEntityList) {
            vodNetList.add(baseEntity.getId());
        }
        SQLiteDatabase writeDb = DBPendingRequestEngine.getWriteConnection(appTordanor.getAppContext());
        List<Long> queryForVodsId = queryForIds(writeDb, DB_SQL_SELECT_ALL_VODS_ID);
        // difference refers to the same list returned by queryForIds, so removeAll edits that list
        // in place. What remains are stored ids absent from the fresh list.
        List<Long> difference = queryForVodsId;
        difference.removeAll(vodNetList);
        // For example, with stored ids [1, 2, 3] and a received list [2, 4], the difference is [1,
        // 3], which builds "id IN (1, 3)". An empty received list leaves every stored id and
        // deletes all rows, while an empty difference skips the delete entirely.
        if (difference.size() > 0) {
            // The ids are joined as plain numbers into the IN clause, which works because they are
            // longs with no quoting needed.
            String toDelete = TextUtils.join(", ", difference);
            writeDb.delete(DB_TABLE_VOD,
                    DB_VOD_TABLE_FIELD_ID + " IN (" + toDelete + ")", null);
        }
    }

    /**
     * Reads the id column from every row of the given query, so the query must select a column
     * named id, or getColumnIndexOrThrow throws. An empty result gives an empty list.
     */
    private static List<Long> queryForIds(@NonNull SQLiteDatabase writeDb, String queryForId) {
        ArrayList<Long> result = new ArrayList<>();
        Cursor cursor = writeDb.rawQuery(queryForId, null);

        if (cursor.moveToFirst()) {
            do {
                Long mResult = cursor.getLong(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_ID));
                result.add(mResult);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return result;
    }

    /**
     * Writes one debug log line per stored row, with columns separated by pipes. Flags are decoded
     * the same way as in the readers, with greater-than-zero meaning true.
     */
    private static void printToLog(@NonNull SQLiteDatabase writeDb) {
        Cursor cursor = writeDb.rawQuery(DB_SQL_SELECT_ALL_VODS, null);

        if (cursor.moveToFirst()) {
            do {
                StringBuilder result = new StringBuilder();
                result.append(" | ").append(cursor.getLong(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_ID)))
                        .append(" | ").append(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_NAME)))
                        .append(" | ").append(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_IMG)))
                        .append(" | ").append(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_DESCRIPTION)))
                        .append(" | ").append(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_DIRECTORS)))
                        .append(" | ").append(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_STARS)))
                        .append(" | ").append(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_YEAR)))
                        .append(" | ").append((cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_RESOLUTION)) > 0) ? VodResolution.HD : VodResolution.SD)
                        .append(" | ").append(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_AGE_RATING)))
                        .append(" | ").append(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_LENGTH)))
                        .append(" | ").append(BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_PRICE))))
                        .append(" | ").append(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_ENABLED)) > 0)
                        .append(" | ").append(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_VIEWS)))
                        .append(" | ").append(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_TRAILERS_ENABLED)) > 0)
                        .append(" | ").append(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_NETWORKS)))
                        .append(" | ").append(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_WATCHED)) > 0)
                        .append(" | ").append(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_LATEST_POSITION)))
                        .append(" | ").append(cursor.getLong(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_LAST_UPDATE)));
                Log.d("DBVodUtils", result.toString());
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Returns at most restrict watched VODs, newest first. A restrict of 0 gives an empty list,
     * and in SQLite a negative LIMIT returns every watched row.
     */
    public static List<Vod> getLastWatchedMovies(@NonNull AppTordanor appTordanor, int restrict) {
        ArrayList<Vod> vodList = new ArrayList<>();
        SQLiteDatabase readable = DBPendingRequestEngine.getReadConnection(appTordanor.getAppContext());

        // Formats with the default locale, and the integer is inserted into the LIMIT clause
        // before the query runs.
        String query = String.format(Locale.getDefault(), DB_SQL_SELECT_WATCHED_VODS_WITH_RESTRICTION, restrict);
        Cursor cursor = readable.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Vod vod = new Vod();
                vod.setId(cursor.getLong(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_ID)));
                vod.setName(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_NAME)));
                vod.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_IMG)));
                vod.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_DESCRIPTION)));
                vod.setDirectors(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_DIRECTORS)));
                vod.setStars(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_STARS)));
                vod.setYear(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_YEAR)));
                // Reverses the write-side mapping, where a stored value greater than 0 means HD
                // and anything else, including 0, means SD.
                vod.setResolution((cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_RESOLUTION)) > 0) ? VodResolution.HD : VodResolution.SD);
                vod.setAgeRatings(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_AGE_RATING)));
                vod.setLength(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_LENGTH)));
                // The price comes back through a double, so BigDecimal.valueOf gives the double's
                // shortest decimal form rather than the scale originally written.
                vod.setPrice(BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_PRICE))));
                vod.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_ENABLED)) > 0);
                vod.setViews(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_VIEWS)));
                vod.setTrailersEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_TRAILERS_ENABLED)) > 0);
                vod.setNetworks(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_NETWORKS)));
                // latest_position, watched_date and last_update are not copied into the Vod, so
                // callers needing the position read it with getVodCurrentPosition.
                vod.setWatched(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_WATCHED)) > 0);

                vodList.add(vod);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return vodList;
    }

    /**
     * Same mapping as the limited overload, but returns every watched row, newest watched_date
     * first; it gives an empty list when none are flagged.
     */
    public static List<Vod> getLastWatchedMovies(@NonNull AppTordanor appTordanor) {
        ArrayList<Vod> vodList = new ArrayList<>();
        SQLiteDatabase readable = DBPendingRequestEngine.getReadConnection(appTordanor.getAppContext());

        Cursor cursor = readable.rawQuery(DB_SQL_SELECT_WATCHED_VODS, null);

        if (cursor.moveToFirst()) {
            do {
                Vod vod = new Vod();
                vod.setId(cursor.getLong(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_ID)));
                vod.setName(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_NAME)));
                vod.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_IMG)));
                vod.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_DESCRIPTION)));
                vod.setDirectors(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_DIRECTORS)));
                vod.setStars(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_STARS)));
                vod.setYear(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_YEAR)));
                vod.setResolution((cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_RESOLUTION)) > 0) ? VodResolution.HD : VodResolution.SD);
                vod.setAgeRatings(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_AGE_RATING)));
                vod.setLength(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_LENGTH)));
                vod.setPrice(BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_PRICE))));
                vod.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_ENABLED)) > 0);
                vod.setViews(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_VIEWS)));
                vod.setTrailersEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_TRAILERS_ENABLED)) > 0);
                vod.setNetworks(cursor.getString(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_NETWORKS)));
                vod.setWatched(cursor.getInt(cursor.getColumnIndexOrThrow(DB_VOD_TABLE_FIELD_WATCHED)) > 0);

                vodList.add(vod);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after all rows are copied into Vod objects, so the returned
        // list does not depend on the cursor.
        cursor.close();
        return vodList;
    }
}
