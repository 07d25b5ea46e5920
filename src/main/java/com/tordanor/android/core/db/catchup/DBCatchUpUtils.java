/*
 * Defines the catchup table schema and helpers that insert, update, prune and read catch-up rows
 * through DBPendingRequestEngine's shared connections. Rows declare a foreign key from channel_id
 * to channel.id with cascading update and delete, so insertCatchUp writes the channel first. Dates
 * are stored as epoch milliseconds. The start column is indexed and drives both age pruning and
 * the newest-first order of the watched list. The updateCatchUps overloads remove rows for
 * channels outside a given set, and getLastWatchedCatchUp joins each watched row with its channel.
 */
package com.tordanor.android.core.db.catchup;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.db.DBPendingRequestEngine;
import com.tordanor.android.core.db.channels.DBChannelModel;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class DBCatchUpUtils {

    public static final String KEY_DB_CATCHUPS_UPDATE_WAS_UNSUCCESSFUL = "KEY_DB_CATCHUPS_UPDATE_WAS_UNSUCCESSFUL";
    public static final String DB_CATCHUPS_UPLOAD_ACTION = "DB_CATCHUPS_UPLOAD_ACTION";
    public static final String DB_UPDATE_CATCH_UPS_CHANNELS_RUNNABLE_IDENTIFICATION = "DB_UPDATE_CATCH_UPS_CHANNELS_RUNNABLE_IDENTIFICATION";
    /**
     * These public statements refer to constants declared further down; qualifying them with the
     * class name permits the forward reference, and as compile-time constants their values are
     * already fixed.
     */
    public static final String DB_SQL_DROP_CATCHUP_TABLE = " DROP TABLE IF EXISTS " + DBCatchUpUtils.DB_TABLE_CATCHUP;
    public static final String DB_SQL_CREATE_CATCHUP_START_DATE_INDEX = "CREATE INDEX " + DBCatchUpUtils.DB_CATCH_UP_INDEX_START_DATE_NAME + " ON " + DBCatchUpUtils.DB_TABLE_CATCHUP + " ( " + DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_START_DATE + " )";
    /**
     * start and end hold epoch milliseconds; watched holds 1 or 0.
     */
    public static final String DB_SQL_CREATE_CATCHUP_TABLE = "CREATE TABLE " + DBCatchUpUtils.DB_TABLE_CATCHUP + "(" +
            DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_ID + " INTEGER PRIMARY KEY, " +
            DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_NAME + " TEXT, " +
            DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_CHANNEL_ID + " INTEGER, " +
            DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_VIDEO_URL + " TEXT, " +
            DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_START_DATE + " INTEGER, " +
            DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_END_DATE + " INTEGER, " +
            DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_WATCHED + " INTEGER, " +
            " FOREIGN KEY (" + DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_CHANNEL_ID + ") " + "REFERENCES " + "channel" + "(" + "id" + ") ON UPDATE CASCADE ON DELETE CASCADE " +
            ")";
    private static final String DB_CATCHUP_TABLE_FIELD_ID = "id";
    private static final String DB_CATCHUP_TABLE_FIELD_NAME = "name";
    private static final String DB_CATCHUP_TABLE_FIELD_CHANNEL_ID = "channel_id";
    private static final String DB_CATCHUP_TABLE_FIELD_VIDEO_URL = "video_url";
    private static final String DB_CATCHUP_TABLE_FIELD_START_DATE = "start";
    private static final String DB_CATCHUP_TABLE_FIELD_END_DATE = "end";
    private static final String DB_CATCHUP_TABLE_FIELD_WATCHED = "watched";
    /**
     * Aliases keep catch-up columns apart from the channel columns of the same name, such as id
     * and name, in the joined query, since channel.* is selected first.
     */
    private static final String DB_CATCHUP_TABLE_FIELD_ID_ALIAS = "catch_up_id";
    private static final String DB_CATCHUP_TABLE_FIELD_NAME_ALIAS = "catch_up_name";
    private static final String DB_CATCHUP_TABLE_FIELD_CHANNEL_ID_ALIAS = "catch_up_channel_id";
    private static final String DB_CATCHUP_TABLE_FIELD_VIDEO_URL_ALIAS = "catch_up_video_url";
    private static final String DB_CATCHUP_TABLE_FIELD_START_DATE_ALIAS = "catch_up_start";
    private static final String DB_CATCHUP_TABLE_FIELD_END_DATE_ALIAS = "catch_up_end";
    private static final String DB_CATCHUP_TABLE_FIELD_WATCHED_ALIAS = "catch_up_watched";
    /**
     * Spliced as text right after LIMIT, so it carries its own surrounding spaces.
     */
    private static final String DB_SELECT_WATCHED_CATCHUPS_LIMIT = " 10 ";
    private static final String DB_TABLE_CATCHUP = "catchup";
    private static final String DB_CATCH_UP_INDEX_START_DATE_NAME = "start_date_index";
    private static final int DAYS_COUNT_FOR_CATCHUP_LIFE = 10;
    /**
     * Joins each watched catch-up with its channel row, newest start first, capped at ten rows.
     */
    private static final String DB_SQL_SELECT_WATCHED_CATCHUPS = "SELECT " +
            "channel" + ".*, " +
            DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_ID + " AS " + DB_CATCHUP_TABLE_FIELD_ID_ALIAS + ", " +
            DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_NAME + " AS " + DB_CATCHUP_TABLE_FIELD_NAME_ALIAS + ", " +
            DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_CHANNEL_ID + " AS " + DB_CATCHUP_TABLE_FIELD_CHANNEL_ID_ALIAS + ", " +
            DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_VIDEO_URL + " AS " + DB_CATCHUP_TABLE_FIELD_VIDEO_URL_ALIAS + ", " +
            DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_START_DATE + " AS " + DB_CATCHUP_TABLE_FIELD_START_DATE_ALIAS + ", " +
            DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_END_DATE + " AS " + DB_CATCHUP_TABLE_FIELD_END_DATE_ALIAS + ", " +
            DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_WATCHED + " AS " + DB_CATCHUP_TABLE_FIELD_WATCHED_ALIAS +
            " FROM " + DBCatchUpUtils.DB_TABLE_CATCHUP +
            " INNER JOIN " + "channel" + " ON " + "channel" + "." + "id" + "=" + DBCatchUpUtils.DB_TABLE_CATCHUP + "." + DB_CATCHUP_TABLE_FIELD_CHANNEL_ID +
            " WHERE " + DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_WATCHED + " = " + 1 +
            " " +
            " ORDER BY " + DB_CATCHUP_TABLE_FIELD_START_DATE + " DESC " +
            " LIMIT" +
            " " + DB_SELECT_WATCHED_CATCHUPS_LIMIT;

    /**
     * Maps a catch-up to column values; both dates must be non-null because getTime is called on
     * them. The boolean watched is stored as 1 or 0, which matches the watched = 1 filter.
     */
    private static ContentValues createCatchUpContentValues(Date currentServerTime, CatchupHelper catchUp, boolean watched) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_ID, catchUp.getId());
        contentValues.put(DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_NAME, catchUp.getName());
        contentValues.put(DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_CHANNEL_ID, catchUp.getChannelId());
        contentValues.put(DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_VIDEO_URL, catchUp.getVideoUrl());
        contentValues.put(DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_START_DATE, catchUp.getStartDate().getTime());
        contentValues.put(DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_END_DATE, catchUp.getEndDate().getTime());
        contentValues.put(DBCatchUpUtils.DB_CATCHUP_TABLE_FIELD_WATCHED, watched);
        return contentValues;
    }

    /**
     * Order matters: the channel row is inserted before the catch-up so the foreign key has a
     * target. CONFLICT_IGNORE leaves an existing row with the same id untouched, including its
     * watched flag; updateCatchUp is the path that changes it.
     */
    public static void insertCatchUp(AppTordanor appTordanor, TVChannel channel, Date currentServerTime, CatchupHelper catchUp, boolean watched) {
        SQLiteDatabase db = DBPendingRequestEngine.getWriteConnection(appTordanor.getAppContext());
        DBChannelModel dbChannel = new DBChannelModel(channel);
        DBChannelUtils.insertIntoOpenedDBChannel(db, dbChannel);
        ContentValues contentValues = createCatchUpContentValues(currentServerTime, catchUp, watched);
        Log.d("DBCatchUpUtils", "insertCatchUp contentValues = " + contentValues);
        db.insertWithOnConflict(DBCatchUpUtils.DB_TABLE_CATCHUP, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static void updateCatchUp(AppTordanor appTordanor, Date currentServerTime, CatchupHelper catchUp, boolean watched) {
        SQLiteDatabase db = DBPendingRequestEngine.getWriteConnection(appTordanor.getAppContext());
        ContentValues contentValues = createCatchUpContentValues(currentServerTime, catchUp, watched);
        // Rewrites every column of the row matching the catch-up id; no row is created if that id
        // is absent.
        db.update(DBCatchUpUtils.DB_TABLE_CATCHUP, contentValues, DB_CATCHUP_TABLE_FIELD_ID + " = ?", new String[]{String.valueOf(catchUp.getId())});
    }

    public static void deleteCatchUp(AppTordanor appTordanor, long catchUpId) {
        SQLiteDatabase db = DBPendingRequestEngine.getWriteConnection(appTordanor.getAppContext());
        // Deletes at most the one row with that primary key; an unknown id deletes nothing.
        db.delete(DBCatchUpUtils.DB_TABLE_CATCHUP, DB_CATCHUP_TABLE_FIELD_ID + " = ?", new String[]{String.valueOf(catchUpId)});
    }

    public static void clearOldCatchUps(AppTordanor appTordanor) {
        SQLiteDatabase databaseConnection = DBPendingRequestEngine.getWriteConnection(appTordanor.getAppContext());
        long now = DateFormatUtils.getCurrentTimeMillis();
        // 86,400,000 ms is one day, so the cutoff is ten days back. With now = 1,000,000,000,000
        // the cutoff is 999,136,000,000.
        long catchUpLifeMillis = 86400000L * DAYS_COUNT_FOR_CATCHUP_LIFE;
        long time = now - catchUpLifeMillis;
        // Strict less-than, so a row starting exactly at the cutoff is kept.
        int rowsDeleted = databaseConnection.delete(DB_TABLE_CATCHUP, DB_CATCHUP_TABLE_FIELD_START_DATE + " < ?", new String[]{String.valueOf(time)});
        Log.d("DB", " CatchUps deleted " + rowsDeleted);
    }

    public static List<DBChannelCatchUpModel> getLastWatchedCatchUp(AppTordanor appTordanor) {
        List<DBChannelCatchUpModel> watchedCatchUp = new ArrayList<>();
        // Reads through the shared read connection; the cursor is closed after the loop.
        Cursor cursor = DBPendingRequestEngine.getReadConnection(appTordanor.getAppContext()).rawQuery(DB_SQL_SELECT_WATCHED_CATCHUPS, null);
        Log.d("DBCatchUpUtils", "getLastWatchedCatchUp cursor = " + cursor.toString() + " " + cursor.getCount());
        // moveToFirst returns false on an empty result, which leaves the list empty.
        if (cursor.moveToFirst()) {
            do {
                // Channel fields are read from the channel.* columns of the same joined row.
                DBChannelModel channel = DBChannelUtils.fillDBChannelModel(cursor);
                CatchupHelper catchup = new CatchupHelper();
                catchup.setId(cursor.getLong(cursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_ID_ALIAS)));
                catchup.setName(cursor.getString(cursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_NAME_ALIAS)));
                catchup.setChannelId(cursor.getLong(cursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_CHANNEL_ID_ALIAS)));
                catchup.setVideoUrl(cursor.getString(cursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_VIDEO_URL_ALIAS)));
                catchup.setStartDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_START_DATE_ALIAS))));
                catchup.setEndDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(DB_CATCHUP_TABLE_FIELD_END_DATE_ALIAS))));
                // watched is selected but not copied into the helper, since the query returns only
                // rows with watched = 1.
                DBChannelCatchUpModel dbChannelCatchUpModel = new DBChannelCatchUpModel();
                dbChannelCatchUpModel.setCatchupHelper(catchup);
                dbChannelCatchUpModel.setChannel(channel);
                Log.d("DBCatchUpUtils", "getLastWatchedCatchUp catchupHelper = " + catchup);
                watchedCatchUp.add(dbChannelCatchUpModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return watchedCatchUp;
    }

    /**
     * Keeps only the catch-ups whose channel is in the list. For example, channels with ids 3 and
     * 7 give the condition channel_id NOT IN ( 3, 7 ). A null or empty list deletes every
     * catch-up.
     */
    public static void updateCatchUps(final AppTordanor appTordanor, List<TVChannel> catchUpsChannels) {
        final SQLiteDatabase database = DBPendingRequestEngine.getWriteConnection(appTordanor.getAppContext());
        if (catchUpsChannels != null && !catchUpsChannels.isEmpty()) {
            List<Long> channelsIdsList = new ArrayList<>();
            for (TVChannel channel : catchUpsChannels) {
                channelsIdsList.add(channel.getId());
            }
            // The ids are long values, so the joined text is a plain comma-separated list of
            // numbers placed directly into the SQL.
            String idString = TextUtils.join(", ", channelsIdsList);
            database.delete(DBCatchUpUtils.DB_TABLE_CATCHUP,
                    DB_CATCHUP_TABLE_FIELD_CHANNEL_ID + " NOT IN ( " + idString + " )",
                    null);
        } else {
            database.delete(DBCatchUpUtils.DB_TABLE_CATCHUP, null, null);
        }
    }

    /**
     * Same pruning as the list overload but with the ids given directly; a null or empty set also
     * clears the table.
     */
    public static void updateCatchUps(final AppTordanor appTordanor, Set<Long> channelsIdsSet) {
        final SQLiteDatabase database = DBPendingRequestEngine.getWriteConnection(appTordanor.getAppContext());
        if (channelsIdsSet != null && !channelsIdsSet.isEmpty()) {
            String idString = TextUtils.join(", ", channelsIdsSet);
            database.delete(DBCatchUpUtils.DB_TABLE_CATCHUP,
                    DB_CATCHUP_TABLE_FIELD_CHANNEL_ID + " NOT IN ( " + idString + " )",
                    null);
        } else {
            database.delete(DBCatchUpUtils.DB_TABLE_CATCHUP, null, null);
        }
    }
}
