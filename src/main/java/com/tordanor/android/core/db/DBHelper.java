package com.tordanor.android.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tordanor.android.core.db.catchup.DBCatchUpUtils;
import com.tordanor.android.core.db.channels.DBChannelUtils;
import com.tordanor.android.core.db.vods.DBVodUtils;

/**
 * The app's own SQLite data base: the channels, the watched catch-ups and the watched VODs
 * (tables as DBChannelUtils, DBCatchUpUtils and DBVodUtils define them). Connections are taken
 * through DBPendingRequestEngine.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "tordanor.db";
    private static final int DATABASE_VERSION = 1;

    private static DBHelper instance;

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Opens the data base once at the start, so that it is created (or upgraded) before the screens query it.
     */
    public void prepare() {
        SQLiteDatabase database = getWritableDatabase();
        Log.d("DBHelper", "prepare " + database.getPath() + " version " + database.getVersion());
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // the catch-ups reference their channel (ON UPDATE/DELETE CASCADE)
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBChannelUtils.DB_SQL_CREATE_TV_CHANNEL_TABLE);
        db.execSQL(DBCatchUpUtils.DB_SQL_CREATE_CATCHUP_TABLE);
        db.execSQL(DBCatchUpUtils.DB_SQL_CREATE_CATCHUP_START_DATE_INDEX);
        db.execSQL(DBVodUtils.DB_SQL_CREATE_VOD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DBVodUtils.DB_SQL_DROP_VOD_TABLE);
        db.execSQL(DBCatchUpUtils.DB_SQL_DROP_CATCHUP_TABLE);
        db.execSQL(DBChannelUtils.DB_SQL_DROP_CHANNEL_TABLE);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
