// Written as Room's compiler 1.1.1 generates it: that compiler can't read the metadata of today's Kotlin compiler.
package com.tordanor.android.core.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.SupportSQLiteOpenHelper.Callback;
import android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.RoomOpenHelper.Delegate;
import android.arch.persistence.room.util.TableInfo;
import android.arch.persistence.room.util.TableInfo.Column;
import android.arch.persistence.room.util.TableInfo.ForeignKey;
import android.arch.persistence.room.util.TableInfo.Index;
import com.tordanor.android.core.db.locale.LocaleDao;
import com.tordanor.android.core.db.locale.LocaleDao_Impl;
import java.lang.IllegalStateException;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDataBase_Impl extends AppDataBase {
  /**
   * Created at most once by getLocaleDao. It is volatile so that a thread skipping the lock still
   * sees a fully built DAO.
   */
  private volatile LocaleDao _localeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The first hash passed at the end must equal the identity hash written to
    // room_master_table below; on open, the helper compares the stored hash with it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Locales rows get an auto-incremented id. The unique index on code below allows each code
        // only once, so inserting a code that is already present breaks that constraint.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Locales` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `code` TEXT NOT NULL, `language` TEXT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_Locales_code` ON `Locales` (`code`)");
        // parentId is declared INTEGER PRIMARY KEY, so SQLite treats it as the rowid and gives a
        // row inserted with null a new id. Each parentId therefore has exactly one score.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AudioTracks` (`parentId` INTEGER, `score` INTEGER NOT NULL, PRIMARY KEY(`parentId`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_AudioTracks_parentId` ON `AudioTracks` (`parentId`)");
        // Same layout as AudioTracks, kept as a separate table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SubtitleTracks` (`parentId` INTEGER, `score` INTEGER NOT NULL, PRIMARY KEY(`parentId`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_SubtitleTracks_parentId` ON `SubtitleTracks` (`parentId`)");
        // Row 42 of room_master_table holds the identity hash. INSERT OR REPLACE keeps a single
        // row there however often the tables are created.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"54ea0360f70ebcf1d6262631db1f97ec\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the three entity tables; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `Locales`");
        _db.execSQL("DROP TABLE IF EXISTS `AudioTracks`");
        _db.execSQL("DROP TABLE IF EXISTS `SubtitleTracks`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards creation to each callback registered on the database builder, in the order they
        // were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before the callbacks run, so
        // a callback can already query or observe the tables.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // on disk. Any difference throws an exception that shows both shapes, instead of opening
        // tables that differ from the code. In each Column, the boolean means NOT NULL and the
        // number is the position in the primary key, so id is nullable and first in the key.
        final HashMap<String, TableInfo.Column> _columnsLocales = new HashMap<String, TableInfo.Column>(3);
        _columnsLocales.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsLocales.put("code", new TableInfo.Column("code", "TEXT", true, 0));
        _columnsLocales.put("language", new TableInfo.Column("language", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocales = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocales = new HashSet<TableInfo.Index>(1);
        _indicesLocales.add(new TableInfo.Index("index_Locales_code", true, Arrays.asList("code")));
        final TableInfo _infoLocales = new TableInfo("Locales", _columnsLocales, _foreignKeysLocales, _indicesLocales);
        final TableInfo _existingLocales = TableInfo.read(_db, "Locales");
        if (! _infoLocales.equals(_existingLocales)) {
          throw new IllegalStateException("Migration didn't properly handle Locales(com.tordanor.android.core.db.locale.DBLocale).\n"
                  + " Expected:\n" + _infoLocales + "\n"
                  + " Found:\n" + _existingLocales);
        }
        final HashMap<String, TableInfo.Column> _columnsAudioTracks = new HashMap<String, TableInfo.Column>(2);
        _columnsAudioTracks.put("parentId", new TableInfo.Column("parentId", "INTEGER", false, 1));
        _columnsAudioTracks.put("score", new TableInfo.Column("score", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAudioTracks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAudioTracks = new HashSet<TableInfo.Index>(1);
        _indicesAudioTracks.add(new TableInfo.Index("index_AudioTracks_parentId", true, Arrays.asList("parentId")));
        final TableInfo _infoAudioTracks = new TableInfo("AudioTracks", _columnsAudioTracks, _foreignKeysAudioTracks, _indicesAudioTracks);
        final TableInfo _existingAudioTracks = TableInfo.read(_db, "AudioTracks");
        if (! _infoAudioTracks.equals(_existingAudioTracks)) {
          throw new IllegalStateException("Migration didn't properly handle AudioTracks(com.tordanor.android.core.db.locale.DBAudioTracks).\n"
                  + " Expected:\n" + _infoAudioTracks + "\n"
                  + " Found:\n" + _existingAudioTracks);
        }
        final HashMap<String, TableInfo.Column> _columnsSubtitleTracks = new HashMap<String, TableInfo.Column>(2);
        _columnsSubtitleTracks.put("parentId", new TableInfo.Column("parentId", "INTEGER", false, 1));
        _columnsSubtitleTracks.put("score", new TableInfo.Column("score", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubtitleTracks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubtitleTracks = new HashSet<TableInfo.Index>(1);
        _indicesSubtitleTracks.add(new TableInfo.Index("index_SubtitleTracks_parentId", true, Arrays.asList("parentId")));
        final TableInfo _infoSubtitleTracks = new TableInfo("SubtitleTracks", _columnsSubtitleTracks, _foreignKeysSubtitleTracks, _indicesSubtitleTracks);
        final TableInfo _existingSubtitleTracks = TableInfo.read(_db, "SubtitleTracks");
        if (! _infoSubtitleTracks.equals(_existingSubtitleTracks)) {
          throw new IllegalStateException("Migration didn't properly handle SubtitleTracks(com.tordanor.android.core.db.locale.DBSubtitleTracks).\n"
                  + " Expected:\n" + _infoSubtitleTracks + "\n"
                  + " Found:\n" + _existingSubtitleTracks);
        }
      }
    }, "54ea0360f70ebcf1d6262631db1f97ec", "2c9011d3c15b18746b52741d1acef570");
    // The open helper gets the configured file name and the callback above, which runs the create,
    // open and validation steps.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the tables created above, or the tracker would not follow changes to
    // them.
    return new InvalidationTracker(this, "Locales","AudioTracks","SubtitleTracks");
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread. All rows are deleted in one transaction, so either all three
    // tables are emptied or none is.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Locales`");
      _db.execSQL("DELETE FROM `AudioTracks`");
      _db.execSQL("DELETE FROM `SubtitleTracks`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even if a delete fails: a full WAL checkpoint, then VACUUM to shrink the file. VACUUM
      // runs only when no outer transaction is open, since SQLite refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LocaleDao getLocaleDao() {
    // Double-checked locking: the fast path returns an already built DAO without taking the lock,
    // and the check inside the synchronized block keeps two threads from both creating one.
    if (_localeDao != null) {
      return _localeDao;
    } else {
      synchronized(this) {
        if(_localeDao == null) {
          _localeDao = new LocaleDao_Impl(this);
        }
        return _localeDao;
      }
    }
  }
}
