/*
 * Keeps a local SQLite table of channels in step with the channel list fetched from the server,
 * and serves its rows back as DBChannelModel objects. Writes go through two ContentValues builders
 * that turn enums and flags into the stored text and integer forms, and fillDBChannelModel turns a
 * cursor row back into a model, so a column change must reach both directions. updateChannelsTable
 * takes one snapshot of the stored ids. It then deletes rows the server no longer lists, rewrites
 * the rows both sides share without touching their watch statistics, and inserts the new ones.
 * Watch statistics are written separately by addInWatchedList and read back by the last-watched
 * and most-watched queries. Connections come from DBPendingRequestEngine, and every cursor opened
 * here is closed here except the one handed out by getLastWatchedChannelsCursor.
 */
package com.tordanor.android.core.db.channels;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.BaseEntity;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.OrderType;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.VodResolution;
import com.tordanor.android.core.db.DBPendingRequestEngine;
import com.tordanor.android.core.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers only. Public methods that take an AppTordanor fetch their own read or write
 * connection from DBPendingRequestEngine. Those that take a SQLiteDatabase work on the caller's
 * connection, so any transaction is the caller's to manage.
 */
public class DBChannelUtils {

    public final static String KEY_DB_CHANNELS_UPDATE_WAS_UNSUCCESSFUL = "KEY_DB_CHANNELS_UPDATE_WAS_UNSUCCESSFUL";
    public final static String DB_CHANNELS_UPLOAD_ACTION = "DB_CHANNELS_UPLOAD_ACTION";

    /**
     * The table name and id column are public. Each private column name below appears in the
     * CREATE statement, the ContentValues builders and fillDBChannelModel, so a rename has to be
     * made in all of them.
     */
    public static final String DB_TABLE_CHANNEL = "channel";
    public static final String DB_CHANNEL_TABLE_FIELD_ID = "id";
    private static final String DB_CHANNEL_TABLE_FIELD_NAME = "name";
    private static final String DB_CHANNEL_TABLE_FIELD_EPG_ID = "epg_id";
    private static final String DB_CHANNEL_TABLE_FIELD_LOCKED = "locked";
    private static final String DB_CHANNEL_TABLE_FIELD_CHANNEL_NUMBER = "channel_number";
    private static final String DB_CHANNEL_TABLE_FIELD_LOGO = "logo";
    private static final String DB_CHANNEL_TABLE_FIELD_LOGO_URL = "logo_url";
    private static final String DB_CHANNEL_TABLE_FIELD_AGE_RATINGS = "ageRatings";
    private static final String DB_CHANNEL_TABLE_FIELD_SUBSCRIBER = "subscriber";
    private static final String DB_CHANNEL_TABLE_FIELD_ENABLED = "enabled";
    private static final String DB_CHANNEL_TABLE_FIELD_RESOLUTION = "resolution";
    private static final String DB_CHANNEL_TABLE_FIELD_CATCHUPS = "catchups";
    private static final String DB_CHANNEL_TABLE_FIELD_ORDER_TYPE = "order_type";
    private static final String DB_CHANNEL_TABLE_FIELD_CHANNEL_TYPE = "channel_type";
    private static final String DB_CHANNEL_TABLE_FIELD_WATCH_END = "watch_end";
    private static final String DB_CHANNEL_TABLE_FIELD_LAST_UPDATE = "last_update";
    private static final String DB_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME = "watch_all_time";
    private static final String DB_CHANNEL_TABLE_FIELD_LIVE_REWIND = "live_rewind";

    /**
     * Quoted value lists spliced into the CHECK clauses of the CREATE statement. Each entry must
     * match a CONST string below; otherwise the converters could produce text the table rejects on
     * insert.
     */
    private static final String DB_CHANNEL_CHANNEL_TYPE_CHECK_LIST = " 'TV', 'RADIO' ";
    private static final String DB_CHANNEL_ORDER_TYPE_CHECK_LIST = " 'First', 'Default', 'Last' ";
    private static final String DB_CHANNEL_ORDER_TYPE_CONST_FIRST = "First";
    private static final String DB_CHANNEL_ORDER_TYPE_CONST_DEFAULT = "Default";
    private static final String DB_CHANNEL_ORDER_TYPE_CONST_LAST = "Last";
    private static final String DB_CHANNEL_CHANNEL_TYPE_CONST_TV = "TV";
    private static final String DB_CHANNEL_CHANNEL_TYPE_CONST_RADIO = "RADIO";

    /**
     * Both enum-like text columns are NOT NULL, with a CHECK and a default, so a row inserted
     * without them gets 'Default' and 'TV'. last_update and live_rewind default to 0. watch_end
     * and watch_all_time have no default. locked, enabled and resolution receive 1 or 0 from the
     * boolean values the builders put.
     */
    public static final String DB_SQL_CREATE_TV_CHANNEL_TABLE =
            " CREATE TABLE "
                    + DB_TABLE_CHANNEL + "(" + DB_CHANNEL_TABLE_FIELD_ID + " INTEGER PRIMARY KEY, "
                    + DB_CHANNEL_TABLE_FIELD_NAME + " TEXT, " + DB_CHANNEL_TABLE_FIELD_EPG_ID + " TEXT, "
                    + DB_CHANNEL_TABLE_FIELD_LOCKED + " INTEGER, " + DB_CHANNEL_TABLE_FIELD_CHANNEL_NUMBER + " INTEGER, "
                    + DB_CHANNEL_TABLE_FIELD_LOGO + " TEXT, " + DB_CHANNEL_TABLE_FIELD_LOGO_URL + " TEXT, "
                    + DB_CHANNEL_TABLE_FIELD_AGE_RATINGS + " TEXT, " + DB_CHANNEL_TABLE_FIELD_SUBSCRIBER + " TEXT, "
                    + DB_CHANNEL_TABLE_FIELD_ENABLED + " INTEGER, " + DB_CHANNEL_TABLE_FIELD_RESOLUTION + " INTEGER, "
                    + DB_CHANNEL_TABLE_FIELD_CATCHUPS + " TEXT, "
                    + DB_CHANNEL_TABLE_FIELD_ORDER_TYPE
                    + " TEXT NOT NULL CHECK (" + DB_CHANNEL_TABLE_FIELD_ORDER_TYPE + " IN (" + DB_CHANNEL_ORDER_TYPE_CHECK_LIST + ")) "
                    + "DEFAULT" + " '" + DB_CHANNEL_ORDER_TYPE_CONST_DEFAULT + "', "
                    + DB_CHANNEL_TABLE_FIELD_WATCH_END + " INTEGER, "
                    + DB_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME + " INTEGER, "
                    + DB_CHANNEL_TABLE_FIELD_CHANNEL_TYPE
                    + " TEXT NOT NULL CHECK (" + DB_CHANNEL_TABLE_FIELD_CHANNEL_TYPE + " IN (" + DB_CHANNEL_CHANNEL_TYPE_CHECK_LIST + ")) "
                    + "DEFAULT" + " '" + DB_CHANNEL_CHANNEL_TYPE_CONST_TV + "', "
                    + DB_CHANNEL_TABLE_FIELD_LAST_UPDATE + " INTEGER NOT NULL DEFAULT 0, "
                    + DB_CHANNEL_TABLE_FIELD_LIVE_REWIND + " INTEGER NOT NULL DEFAULT 0 )";

    public static final String DB_SQL_DROP_CHANNEL_TABLE = " DROP TABLE IF EXISTS " + DB_TABLE_CHANNEL;

    /**
     * Every stored row, TV and radio alike, in channel-number order; feeds getAllChannelsFromTV.
     */
    private static final String DB_SQL_SELECT_CHANNELS = "SELECT * FROM " + DB_TABLE_CHANNEL + " ORDER BY " + DB_CHANNEL_TABLE_FIELD_CHANNEL_NUMBER;
    /**
     * String.format fills %1s with a comma-joined id list, so the ids are written into the SQL
     * text instead of being bound as arguments; ids 4 and 9 give id IN ( 4, 9 ).
     */
    private static final String DB_SQL_SELECT_CHANNELS_BY_IDS = "SELECT * FROM " + DB_TABLE_CHANNEL + " WHERE " + DB_CHANNEL_TABLE_FIELD_ID + " IN ( %1s ) ORDER BY " + DB_CHANNEL_TABLE_FIELD_CHANNEL_NUMBER;
    /**
     * Single-id variant; the id is formatted into the text the same way, e.g. id = 12.
     */
    private static final String DB_SQL_SELECT_CHANNELS_BY_ID = "SELECT * FROM " + DB_TABLE_CHANNEL + " WHERE " + DB_CHANNEL_TABLE_FIELD_ID + " = %1s ";
    /**
     * Rows with any watch history, oldest watch_end first; read only by printToLog.
     */
    private static final String DB_SQL_SELECT_ALL_CHANNELS = "SELECT * FROM " + DB_TABLE_CHANNEL + " WHERE " + DB_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME + ">0 OR " + DB_CHANNEL_TABLE_FIELD_WATCH_END + ">0 ORDER BY " + DB_CHANNEL_TABLE_FIELD_WATCH_END;
    /**
     * Only the id column, for the set comparisons in the sync helpers.
     */
    private static final String DB_SQL_SELECT_ALL_CHANNELS_ID = "SELECT " + DB_CHANNEL_TABLE_FIELD_ID + " FROM " + DB_TABLE_CHANNEL;
    /**
     * Ids with their last_update stamps, loaded into a map by queryForIdAndUpdatedMap.
     */
    private static final String DB_SQL_SELECT_ALL_CHANNELS_ID_AND_LAST_UPDATE = "SELECT " + DB_CHANNEL_TABLE_FIELD_ID + ", " + DB_CHANNEL_TABLE_FIELD_LAST_UPDATE + " FROM " + DB_TABLE_CHANNEL;
    /**
     * Base filter for the watched-channel queries: unlocked rows of type TV only, so radio and
     * locked channels never appear in those lists.
     */
    private static final String DB_SQL_SELECT_NOT_LOCKED_TV_CHANNELS = "SELECT * FROM " + DB_TABLE_CHANNEL + " WHERE " + DB_CHANNEL_TABLE_FIELD_LOCKED + " = 0 AND " + DB_CHANNEL_TABLE_FIELD_CHANNEL_TYPE + " = '" + DB_CHANNEL_CHANNEL_TYPE_CONST_TV + "'";
    /**
     * Unlocked TV rows with some watch time, largest total first.
     */
    private static final String DB_SQL_SELECT_MOST_WATCHED_CHANNELS = DB_SQL_SELECT_NOT_LOCKED_TV_CHANNELS + " AND " + DB_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME + " > 0 " + " ORDER BY " + DB_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME + " DESC ";
    /**
     * Kept as text because it is concatenated straight into the SQL.
     */
    private static final String DB_SELECT_WATCHED_CHANNELS_LIMIT = "10";
    /**
     * Same as the most-watched query, cut to at most 10 rows.
     */
    private static final String DB_SQL_SELECT_MOST_WATCHED_CHANNELS_LIMIT = DB_SQL_SELECT_MOST_WATCHED_CHANNELS + " LIMIT " + DB_SELECT_WATCHED_CHANNELS_LIMIT;
    /**
     * Same filter as the most-watched query, ordered by most recent watch_end first.
     */
    private static final String DB_SQL_SELECT_LAST_WATCHED_CHANNELS = DB_SQL_SELECT_NOT_LOCKED_TV_CHANNELS + " AND " + DB_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME + " > 0 " + " ORDER BY " + DB_CHANNEL_TABLE_FIELD_WATCH_END + " DESC ";

    /**
     * Null and every value other than RADIO become 'TV', so the written text always passes the
     * CHECK list.
     */
    private static String channelTypeToString(@Nullable MediaStatisticsType channelType) {
        if (channelType == null) return DB_CHANNEL_CHANNEL_TYPE_CONST_TV;
        switch (channelType) {
            case RADIO:
                return DB_CHANNEL_CHANNEL_TYPE_CONST_RADIO;
            default:
                return DB_CHANNEL_CHANNEL_TYPE_CONST_TV;
        }
    }

    /**
     * Reverse of channelTypeToString: any stored text other than 'RADIO' reads back as TV. A
     * switch on a null String throws NullPointerException; the NOT NULL column keeps rows of this
     * table from supplying null.
     */
    private static MediaStatisticsType channelTypeStringToEnum(String channelTypeStr) {
        switch (channelTypeStr) {
            case DB_CHANNEL_CHANNEL_TYPE_CONST_RADIO:
                return MediaStatisticsType.RADIO;
            case DB_CHANNEL_CHANNEL_TYPE_CONST_TV:
            default:
                return MediaStatisticsType.TV;
        }
    }

    /**
     * Null or any unmatched value becomes 'Default', so the written text is one of the three
     * values the CHECK clause accepts.
     */
    private static String channelOrderTypeToString(@Nullable OrderType orderType) {
        if (orderType == null) {
            return DB_CHANNEL_ORDER_TYPE_CONST_DEFAULT;
        }
        switch (orderType) {
            case First:
                return DB_CHANNEL_ORDER_TYPE_CONST_FIRST;
            case Last:
                return DB_CHANNEL_ORDER_TYPE_CONST_LAST;
            case Default:
                return DB_CHANNEL_ORDER_TYPE_CONST_DEFAULT;
            default:
                return DB_CHANNEL_ORDER_TYPE_CONST_DEFAULT;
        }
    }

    /**
     * Null is handled before the switch because switching on a null String would throw. Unknown
     * text also falls back to Default.
     */
    private static OrderType channelOrderTypeStringToEnum(@Nullable String orderType) {
        if (orderType == null) return OrderType.Default;
        switch (orderType) {
            case DB_CHANNEL_ORDER_TYPE_CONST_FIRST:
                return OrderType.First;
            case DB_CHANNEL_ORDER_TYPE_CONST_LAST:
                return OrderType.Last;
            case DB_CHANNEL_ORDER_TYPE_CONST_DEFAULT:
                return OrderType.Default;
            default:
                return OrderType.Default;
        }
    }

    /**
     * Builds a complete row for an insert or a full update. ContentValues stores the booleans as 1
     * or 0. Resolution is reduced to one flag, so any resolution other than HD reads back as SD.
     * last_update is stamped with the current time on every call, and a null watch end is stored
     * as 0.
     */
    private static ContentValues createDBChannelContentValues(DBChannelModel dbChannelModel) {
        ContentValues values = new ContentValues();
        values.put(DB_CHANNEL_TABLE_FIELD_ID, dbChannelModel.getId());
        values.put(DB_CHANNEL_TABLE_FIELD_NAME, dbChannelModel.getName());
        values.put(DB_CHANNEL_TABLE_FIELD_EPG_ID, dbChannelModel.getEpgId());
        values.put(DB_CHANNEL_TABLE_FIELD_LOCKED, dbChannelModel.isLocked());
        values.put(DB_CHANNEL_TABLE_FIELD_CHANNEL_NUMBER, dbChannelModel.getChannelNumber());
        values.put(DB_CHANNEL_TABLE_FIELD_LOGO, dbChannelModel.getLogo());
        values.put(DB_CHANNEL_TABLE_FIELD_LOGO_URL, dbChannelModel.getLogoUrl());
        values.put(DB_CHANNEL_TABLE_FIELD_AGE_RATINGS, dbChannelModel.getAgeRatings());
        values.put(DB_CHANNEL_TABLE_FIELD_SUBSCRIBER, dbChannelModel.getSubscriber());
        values.put(DB_CHANNEL_TABLE_FIELD_ENABLED, dbChannelModel.isEnabled());
        values.put(DB_CHANNEL_TABLE_FIELD_RESOLUTION, dbChannelModel.getResolution() == VodResolution.HD);
        values.put(DB_CHANNEL_TABLE_FIELD_CATCHUPS, dbChannelModel.getCatchups());
        values.put(DB_CHANNEL_TABLE_FIELD_ORDER_TYPE, channelOrderTypeToString(dbChannelModel.getOrderType()));
        values.put(DB_CHANNEL_TABLE_FIELD_CHANNEL_TYPE, channelTypeToString(dbChannelModel.getChannelType()));
        values.put(DB_CHANNEL_TABLE_FIELD_LAST_UPDATE, DateFormatUtils.getCurrentTimeMillis());
        values.put(DB_CHANNEL_TABLE_FIELD_WATCH_END, dbChannelModel.getWatchEnd() != null ? dbChannelModel.getWatchEnd().getTime() : 0);
        values.put(DB_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME, dbChannelModel.getWatchAllTime());
        values.put(DB_CHANNEL_TABLE_FIELD_LIVE_REWIND, dbChannelModel.isLiveRewind() ? 1 : 0);
        return values;
    }

    /**
     * Same mapping as createDBChannelContentValues minus watch_end and watch_all_time. An update
     * built from server data therefore leaves the watch statistics already stored for that row
     * unchanged, while still refreshing last_update.
     */
    private static ContentValues createContentValuesWithoutWatchTimeField(DBChannelModel dbChannelModel) {
        ContentValues values = new ContentValues();
        values.put(DB_CHANNEL_TABLE_FIELD_ID, dbChannelModel.getId());
        values.put(DB_CHANNEL_TABLE_FIELD_NAME, dbChannelModel.getName());
        values.put(DB_CHANNEL_TABLE_FIELD_EPG_ID, dbChannelModel.getEpgId());
        values.put(DB_CHANNEL_TABLE_FIELD_LOCKED, dbChannelModel.isLocked());
        values.put(DB_CHANNEL_TABLE_FIELD_CHANNEL_NUMBER, dbChannelModel.getChannelNumber());
        values.put(DB_CHANNEL_TABLE_FIELD_LOGO, dbChannelModel.getLogo());
        values.put(DB_CHANNEL_TABLE_FIELD_LOGO_URL, dbChannelModel.getLogoUrl());
        values.put(DB_CHANNEL_TABLE_FIELD_AGE_RATINGS, dbChannelModel.getAgeRatings());
        values.put(DB_CHANNEL_TABLE_FIELD_SUBSCRIBER, dbChannelModel.getSubscriber());
        values.put(DB_CHANNEL_TABLE_FIELD_ENABLED, dbChannelModel.isEnabled());
        values.put(DB_CHANNEL_TABLE_FIELD_RESOLUTION, dbChannelModel.getResolution() == VodResolution.HD);
        values.put(DB_CHANNEL_TABLE_FIELD_CATCHUPS, dbChannelModel.getCatchups());
        values.put(DB_CHANNEL_TABLE_FIELD_ORDER_TYPE, channelOrderTypeToString(dbChannelModel.getOrderType()));
        values.put(DB_CHANNEL_TABLE_FIELD_CHANNEL_TYPE, channelTypeToString(dbChannelModel.getChannelType()));
        values.put(DB_CHANNEL_TABLE_FIELD_LAST_UPDATE, DateFormatUtils.getCurrentTimeMillis());
        values.put(DB_CHANNEL_TABLE_FIELD_LIVE_REWIND, dbChannelModel.isLiveRewind() ? 1 : 0);
        return values;
    }

    /**
     * Reads the row at the cursor's current position; the caller moves and closes the cursor.
     * Columns are looked up by name with getColumnIndexOrThrow, so the query must return every
     * column read here; the callers in this class pass SELECT * queries.
     */
    public static DBChannelModel fillDBChannelModel(Cursor cursor) {
        DBChannelModel dbChannelModel = new DBChannelModel();
        dbChannelModel.setId(cursor.getLong(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_ID)));
        dbChannelModel.setName(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_NAME)));
        dbChannelModel.setEpgId(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_EPG_ID)));
        dbChannelModel.setLocked(cursor.getInt(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_LOCKED)) > 0);
        dbChannelModel.setChannelNumber(cursor.getInt(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_CHANNEL_NUMBER)));
        dbChannelModel.setLogo(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_LOGO)));
        dbChannelModel.setLogoUrl(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_LOGO_URL)));
        dbChannelModel.setAgeRatings(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_AGE_RATINGS)));
        dbChannelModel.setSubscriber(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_SUBSCRIBER)));
        dbChannelModel.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_ENABLED)) > 0);
        // Inverse of the single HD flag: any non-zero value is HD, otherwise SD.
        dbChannelModel.setResolution(cursor.getInt(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_RESOLUTION)) > 0 ? VodResolution.HD : VodResolution.SD);
        dbChannelModel.setCatchups(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_CATCHUPS)));
        dbChannelModel.setChannelType(channelTypeStringToEnum(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_CHANNEL_TYPE))));
        dbChannelModel.setOrderType(channelOrderTypeStringToEnum(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_ORDER_TYPE))));

        // -1 is the marker written by cleanChannelsLastUpdateFields and becomes a null last
        // update. The column default 0 becomes a Date at the epoch, not null.
        long lastUpdateInMill = cursor.getLong(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_LAST_UPDATE));
        dbChannelModel.setLastUpdate(lastUpdateInMill != -1L ? new Date(lastUpdateInMill) : null);
        // A stored 0, written for a null watch end, reads back as a Date at the epoch rather than
        // null.
        dbChannelModel.setWatchEnd(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_WATCH_END))));
        dbChannelModel.setWatchAllTime(cursor.getLong(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME)));
        // Only exactly 1 counts as true here, whereas locked and enabled use > 0; the builders
        // write only 0 or 1 to this column.
        dbChannelModel.setLiveRewind(cursor.getInt(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_LIVE_REWIND)) == 1);
        return dbChannelModel;
    }

    /**
     * Debug dump to logcat under tag DB: one header line of column names, then one line for each
     * row returned by the watched-channels query.
     */
    public static void printToLog(SQLiteDatabase dbReadAble) {
        Cursor cursor = dbReadAble.rawQuery(DB_SQL_SELECT_ALL_CHANNELS, null);
        StringBuilder builder = new StringBuilder();
        builder.append(" | ")
                .append(DB_CHANNEL_TABLE_FIELD_ID)
                .append(" | ")
                .append(DB_CHANNEL_TABLE_FIELD_NAME)
                .append(" | ")
                .append(DB_CHANNEL_TABLE_FIELD_CHANNEL_NUMBER)
                .append(" | ")
                .append(DB_CHANNEL_TABLE_FIELD_EPG_ID)
                .append(" | ")
                .append(DB_CHANNEL_TABLE_FIELD_LOCKED)
                .append(" | ")
                .append(DB_CHANNEL_TABLE_FIELD_CHANNEL_TYPE)
                .append(" | ")
                .append(DB_CHANNEL_TABLE_FIELD_ORDER_TYPE)

                .append(" | ")
                .append(DB_CHANNEL_TABLE_FIELD_LAST_UPDATE)
                .append(" | ")
                .append(DB_CHANNEL_TABLE_FIELD_WATCH_END)
                .append(" | ")
                .append(DB_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME)
                .append(" | ")
                .append(DB_CHANNEL_TABLE_FIELD_LIVE_REWIND);

        Log.d("DB", builder.toString());

        if (cursor.moveToFirst()) {
            do {
                // One builder is reused for the header and every row, so its length is reset
                // before each line.
                builder.setLength(0);
                builder.append(" | ")
                        .append(cursor.getLong(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_ID)))
                        .append(" | ")
                        .append(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_NAME)))

                        .append(" | ")
                        .append(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_LAST_UPDATE)))
                        .append(" | ")
                        .append(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_WATCH_END)))
                        .append(" | ")
                        .append(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME)))
                        .append(" | ")
                        .append(cursor.getString(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_LIVE_REWIND)))
                ;
                Log.d("DB", builder.toString());

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Tells whether a full table rewrite can be skipped. Returns true only when the flag says
     * channels were already uploaded this session and the stored ids and the server ids form the
     * same set; only the key set of the loaded map takes part. Example: stored {1, 2, 3} against
     * server {3, 1, 2} gives true. Stored {1, 2} against server {1, 2, 3} passes the first check
     * but leaves {3} in the second, so the result is false.
     */
    public static boolean tryQuickSynchronization(AppTordanor app, List<BaseEntity> netChannelList, boolean isChannelsWasUploadedInThisSession) {
        boolean result = false;
        Map<Long, Long> channelsIdAndUpdateMap
                = queryForIdAndUpdatedMap(DBPendingRequestEngine.getReadConnection(app.getAppContext()), DB_SQL_SELECT_ALL_CHANNELS_ID_AND_LAST_UPDATE);
        List<Long> dbChannelDbIds = new ArrayList<>(channelsIdAndUpdateMap.keySet());
        List<Long> netChannelIdsList = new ArrayList<>();
        List<Long> dbChannelsNeedsInTimeUploaded = new ArrayList<>();

        // With the flag false the lists stay empty and the method returns false.
        if (isChannelsWasUploadedInThisSession) {

            for (BaseEntity channel : netChannelList) {
                netChannelIdsList.add(channel.getId());
            }

            dbChannelsNeedsInTimeUploaded.addAll(dbChannelDbIds);
            // Stored ids the server no longer lists. removeAll drops every occurrence, so
            // duplicate server ids do not change the outcome.
            dbChannelsNeedsInTimeUploaded.removeAll(netChannelIdsList);

            if (dbChannelsNeedsInTimeUploaded.size() <= 0) {
                dbChannelsNeedsInTimeUploaded.clear();
                // Second pass reusing the same list: server ids not yet stored. An empty result
                // means neither side holds an id the other lacks.
                dbChannelsNeedsInTimeUploaded.addAll(netChannelIdsList);
                dbChannelsNeedsInTimeUploaded.removeAll(dbChannelDbIds);
                if (dbChannelsNeedsInTimeUploaded.size() <= 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Marks rows by setting last_update to -1, which fillDBChannelModel reads back as a null last
     * update. A null list marks every row. Otherwise the ids are joined into an inline IN clause;
     * [7, 8] gives id IN ( 7, 8).
     */
    public static void cleanChannelsLastUpdateFields(@Nullable ArrayList<Long> dbChannelsNeedsInTimeCleaning, SQLiteDatabase dbWrite) {
        ContentValues cv = new ContentValues();
        cv.put(DB_CHANNEL_TABLE_FIELD_LAST_UPDATE, -1);
        if (dbChannelsNeedsInTimeCleaning == null) {
            dbWrite.update(DB_TABLE_CHANNEL, cv, null, null);
        } else {
            dbWrite.update(DB_TABLE_CHANNEL, cv, DB_CHANNEL_TABLE_FIELD_ID + " IN ( " + TextUtils.join(", ", dbChannelsNeedsInTimeCleaning) + ")", null);
        }
    }

    /**
     * Full sync against a server list. Example: stored {1, 2, 3} with server {2, 3, 4} deletes 1,
     * rewrites 2 and 3, and inserts 4. The id snapshot is taken before any write and shared by all
     * three steps. The rows the delete step removes are absent from the server map, so the stale
     * snapshot selects the same rows in the later steps. Only the update step runs inside a
     * transaction.
     */
    public static <T extends Channel> void updateChannelsTable(AppTordanor app, List<T> netChannelList) {
        SQLiteDatabase dbWriteAble = DBPendingRequestEngine.getWriteConnection(app.getAppContext());

        List<Long> dbChannelDbIds = queryForIds(dbWriteAble, DB_SQL_SELECT_ALL_CHANNELS_ID);
        // Keyed by id; if netChannelList repeats an id, the later entry replaces the earlier one.
        Map<Long, T> netChannelMap = new HashMap<>(netChannelList.size());
        for (T channel : netChannelList) {
            netChannelMap.put(channel.getId(), channel);
        }

        deleteAbsentsOnServerChannel(dbChannelDbIds, netChannelMap, dbWriteAble);
        updateOldChannels(dbChannelDbIds, netChannelMap, dbWriteAble);
        addNewChannel(dbChannelDbIds, netChannelMap, dbWriteAble);

        Log.d("DBChannelsUtils", "updateChannelsTable");
    }


    /**
     * Deletes stored ids missing from the server map in one DELETE with an inline IN list, and
     * issues nothing when there are none. An empty server map therefore deletes every row.
     */
    private static <T extends Channel> void deleteAbsentsOnServerChannel(List<Long> dbChannelDbIds, Map<Long, T> serverChannelsMap, SQLiteDatabase dbWrite) {
        List<Long> serverChannelsIdsList = new ArrayList<>(serverChannelsMap.keySet());
        List<Long> channelsIdsListFromDb = new ArrayList<>(dbChannelDbIds);
        channelsIdsListFromDb.removeAll(serverChannelsIdsList);
        if (channelsIdsListFromDb.size() > 0) {
            String ids = TextUtils.join(", ", channelsIdsListFromDb);
            int count = dbWrite.delete(DB_TABLE_CHANNEL, DB_CHANNEL_TABLE_FIELD_ID + " IN ( " + ids + " )", null);
            Log.d("DB", "count " + count);
        }
    }

    /**
     * Inserts server channels whose ids are not in the snapshot, each as its own statement outside
     * any transaction. An id that is already present is ignored on conflict, so the stored row and
     * its watch statistics stay as they are.
     */
    private static <T extends Channel> void addNewChannel(List<Long> dbChannelDbIds, Map<Long, T> netChannelMap, SQLiteDatabase dbWriteAble) {
        List<Long> serverChannelsIdsList = new ArrayList<>(netChannelMap.keySet());
        List<Long> channelsIdsListFromDb = new ArrayList<>(dbChannelDbIds);
        serverChannelsIdsList.removeAll(channelsIdsListFromDb);

        if (serverChannelsIdsList.size() > 0) {
            for (Long channelId : serverChannelsIdsList) {
                if (netChannelMap.containsKey(channelId))
                    insertDBChannel(dbWriteAble, new DBChannelModel(netChannelMap.get(channelId)));
            }
        }
        Log.d("DB", "addNewChannel");
    }

    /**
     * Rewrites the rows present on both sides inside one transaction, using the builder without
     * watch columns. If an update throws, setTransactionSuccessful is never reached, and
     * endTransaction in the finally block rolls every update back.
     */
    private static <T extends Channel> void updateOldChannels(List<Long> dbChannelDbIds, Map<Long, T> netChannelMap, SQLiteDatabase dbWriteAble) {
        List<Long> serverChannelsIdsList = new ArrayList<>(netChannelMap.keySet());
        List<Long> channelsIdsListFromDb = new ArrayList<>(dbChannelDbIds);
        // retainAll keeps ids found on both sides: server {2, 3, 4} with stored {1, 2, 3} leaves
        // {2, 3}.
        serverChannelsIdsList.retainAll(channelsIdsListFromDb);
        dbWriteAble.beginTransaction();
        try {
            for (Long channelID : serverChannelsIdsList) {
                if (netChannelMap.containsKey(channelID)) {
                    updateDBChannelWithoutWatchTimeField(new DBChannelModel(netChannelMap.get(channelID)), dbWriteAble);
                }
            }
            dbWriteAble.setTransactionSuccessful();
        } finally {
            dbWriteAble.endTransaction();
        }
    }

    /**
     * Returns a list holding the single matching row, or an empty list when the id is not stored.
     */
    public static List<DBChannelModel> getChannels(AppTordanor app, long channelId) {
        String query = String.format(DB_SQL_SELECT_CHANNELS_BY_ID, channelId);
        SQLiteDatabase dbReadAble = DBPendingRequestEngine.getReadConnection(app.getAppContext());
        return queryForChannels(dbReadAble, query);
    }

    /**
     * Matching rows in channel-number order; ids with no stored row are simply missing, and the
     * order of channelsIds is not preserved.
     */
    public static List<DBChannelModel> getChannels(AppTordanor app, List<Long> channelsIds) {
        String query = String.format(DB_SQL_SELECT_CHANNELS_BY_IDS, TextUtils.join(", ", channelsIds));
        SQLiteDatabase dbReadAble = DBPendingRequestEngine.getReadConnection(app.getAppContext());
        return queryForChannels(dbReadAble, query);
    }

    /**
     * Every stored row, radio included, ordered by channel number.
     */
    public static List<DBChannelModel> getAllChannelsFromTV(AppTordanor app) {
        List<DBChannelModel> modelList;
        modelList = queryForChannels(DBPendingRequestEngine.getReadConnection(app.getAppContext()), DB_SQL_SELECT_CHANNELS);
        return modelList;
    }

    /**
     * Runs the deletion step alone for a list of any BaseEntity, removing stored ids absent from
     * netChannelList in one statement. Example: stored {1, 2, 5} against server {1, 2} deletes row
     * 5; an empty server list deletes every row.
     */
    public static void removeAbsentsChannelFromDB(AppTordanor app, List<BaseEntity> netChannelList) {
        List<Long> netChannelIdsList = new ArrayList<>();
        for (BaseEntity channel : netChannelList) {
            netChannelIdsList.add(channel.getId());
        }
        SQLiteDatabase dbWriteAble = DBPendingRequestEngine.getWriteConnection(app.getAppContext());
        List<Long> dbChannelDbIds = queryForIds(dbWriteAble, DB_SQL_SELECT_ALL_CHANNELS_ID);
        dbChannelDbIds.removeAll(netChannelIdsList);

        if (dbChannelDbIds.size() > 0) {
            String ids = TextUtils.join(", ", dbChannelDbIds);
            int count = dbWriteAble.delete(DB_TABLE_CHANNEL, DB_CHANNEL_TABLE_FIELD_ID + " IN ( " + ids + " )", null);
            Log.d("DB", "count " + count);
        }

        Log.d("DBChannelsUtils", "RX bRunnable db.close");
    }

    /**
     * Adds a viewing session to the stored totals: watch_all_time grows by the model's value,
     * while watch_end is overwritten. Example: stored 120 plus model 30 writes 150. Nothing is
     * written when the id has no row, so a channel must be stored before its watching can be
     * recorded.
     */
    public static void addInWatchedList(AppTordanor app, DBChannelModel model) {
        SQLiteDatabase dbWriteAble = DBPendingRequestEngine.getWriteConnection(app.getAppContext());
        Cursor cursor = dbWriteAble.rawQuery(String.format(DB_SQL_SELECT_CHANNELS_BY_ID, String.valueOf(model.getId())), null);
        if (cursor.moveToFirst()) {
            int allTime = cursor.getInt(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME));
            cursor.close();

            ContentValues values = new ContentValues();
            values.put(DB_CHANNEL_TABLE_FIELD_WATCH_ALL_TIME, model.getWatchAllTime() + allTime);
            // A null watch end is stored as 0, as in the full builder.
            values.put(DB_CHANNEL_TABLE_FIELD_WATCH_END, (model.getWatchEnd() != null ? model.getWatchEnd().getTime() : 0));
            dbWriteAble.update(DB_TABLE_CHANNEL, values, DB_CHANNEL_TABLE_FIELD_ID + " = ?", new String[]{String.valueOf(model.getId())});
        }
        cursor.close();
    }


    /**
     * Inserts on a connection the caller already holds, so the insert can join the caller's
     * transaction. When the id already exists the conflict is ignored and the stored row is kept
     * unchanged. The returned value is only logged.
     */
    public static void insertIntoOpenedDBChannel(SQLiteDatabase database, DBChannelModel dbChannelModel) {
        ContentValues values = createDBChannelContentValues(dbChannelModel);
        long res = database.insertWithOnConflict(DB_TABLE_CHANNEL, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        Log.d("DB", " insert res " + res);
    }

    /**
     * Private entry used by addNewChannel.
     */
    private static void insertDBChannel(SQLiteDatabase database, DBChannelModel dbChannelModel) {
        insertIntoOpenedDBChannel(database, dbChannelModel);
    }

    /**
     * Full rewrite of one row matched by id, including both watch columns and a fresh last_update.
     * Nothing is written if the id is not stored.
     */
    private static void updateDBChannel(AppTordanor app, DBChannelModel dbChannelModel) {
        SQLiteDatabase dbWriteAble = DBPendingRequestEngine.getWriteConnection(app.getAppContext());
        ContentValues values = createDBChannelContentValues(dbChannelModel);
        dbWriteAble.update(DB_TABLE_CHANNEL, values, DB_CHANNEL_TABLE_FIELD_ID + " = ?", new String[]{String.valueOf(dbChannelModel.getId())});
    }

    /**
     * Returns true when the row with this id was changed, and false when the id is not stored.
     */
    private static boolean updateDBChannelWithoutWatchTimeField(DBChannelModel dbChannelModel, SQLiteDatabase dbWriteAble) {
        ContentValues values = createContentValuesWithoutWatchTimeField(dbChannelModel);
        return dbWriteAble.update(DB_TABLE_CHANNEL, values, DB_CHANNEL_TABLE_FIELD_ID + " = ? ", new String[]{String.valueOf(dbChannelModel.getId())}) > 0;
    }

    /**
     * Removes the row with this id; an id that is not stored changes nothing.
     */
    public static void deleteDBChannel(AppTordanor app, long id) {
        SQLiteDatabase dbWriteAble = DBPendingRequestEngine.getWriteConnection(app.getAppContext());
        dbWriteAble.delete(DB_TABLE_CHANNEL, DB_CHANNEL_TABLE_FIELD_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Unlocked TV channels with watch time, most recently watched first.
     */
    public static List<DBChannelModel> getLastWatchedChannels(AppTordanor app) {
        SQLiteDatabase dbReadAble = DBPendingRequestEngine.getReadConnection(app.getAppContext());
        return queryForChannels(dbReadAble, DB_SQL_SELECT_LAST_WATCHED_CHANNELS);
    }

    /**
     * Returns the open cursor itself, so the caller owns it and must close it. The rows carry
     * every column, so fillDBChannelModel can read them.
     */
    public static Cursor getLastWatchedChannelsCursor(AppTordanor app) {
        SQLiteDatabase dbReadAble = DBPendingRequestEngine.getReadConnection(app.getAppContext());
        return queryForChannelsCursor(dbReadAble, DB_SQL_SELECT_LAST_WATCHED_CHANNELS);
    }

    /**
     * Unlimited variant, ordered by total watch time descending.
     */
    public static List<DBChannelModel> getMostWatchedChannels(AppTordanor app) {
        SQLiteDatabase dbReadAble = DBPendingRequestEngine.getReadConnection(app.getAppContext());
        return queryForChannels(dbReadAble, DB_SQL_SELECT_MOST_WATCHED_CHANNELS);
    }

    /**
     * Same ordering as getMostWatchedChannels, at most 10 rows.
     */
    public static List<DBChannelModel> getMostWatchedChannelsLimited(AppTordanor app) {
        SQLiteDatabase dbReadAble = DBPendingRequestEngine.getReadConnection(app.getAppContext());
        return queryForChannels(dbReadAble, DB_SQL_SELECT_MOST_WATCHED_CHANNELS_LIMIT);
    }

    /**
     * Collects the id of each row the query yields; the query must return a column named id. An
     * empty result gives an empty list.
     */
    private static List<Long> queryForIds(SQLiteDatabase dbWriteAble, String query) {
        List<Long> dbChannelList = new ArrayList<>();
        Cursor cursor = dbWriteAble.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Long dbChannelId = cursor.getLong(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_ID));
                dbChannelList.add(dbChannelId);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dbChannelList;
    }

    /**
     * Maps each id to its last_update stamp, which is -1 for rows marked by
     * cleanChannelsLastUpdateFields.
     */
    private static Map<Long, Long> queryForIdAndUpdatedMap(SQLiteDatabase dbWriteAble, String query) {
        Map<Long, Long> dbChannelMap = new HashMap<>();
        Cursor cursor = dbWriteAble.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Long dbChannelId = cursor.getLong(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_ID));
                Long dbChannelLastUpdate = cursor.getLong(cursor.getColumnIndexOrThrow(DB_CHANNEL_TABLE_FIELD_LAST_UPDATE));
                dbChannelMap.put(dbChannelId, dbChannelLastUpdate);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dbChannelMap;
    }

    /**
     * Runs a query returning full rows and converts each one with fillDBChannelModel. An empty
     * result gives an empty list, never null.
     */
    private static List<DBChannelModel> queryForChannels(SQLiteDatabase dbReadAble, String query) {
        List<DBChannelModel> dbChannelList = new ArrayList<>();
        Cursor cursor = dbReadAble.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                DBChannelModel dbChannelModel = fillDBChannelModel(cursor);
                dbChannelList.add(dbChannelModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dbChannelList;
    }

    /**
     * Returns the raw cursor without reading or closing it.
     */
    private static Cursor queryForChannelsCursor(SQLiteDatabase dbReadAble, String query) {
        return dbReadAble.rawQuery(query, null);
    }

    /**
     * Keeps only the models whose wrapped channel is a TVChannel, in input order. Other channel
     * types and null channels are dropped, since instanceof is false for null.
     */
    public static List<TVChannel> convertDBChannelListToTVChannelList(List<DBChannelModel> dbChannels) {
        List<TVChannel> channels = new ArrayList<>();
        for (DBChannelModel model : dbChannels) {
            Channel dataChannel = model.getChannel();
            if (dataChannel instanceof TVChannel) {
                channels.add((TVChannel) dataChannel);
            }
        }
        return channels;
    }
}
