/*
 * Room data-access implementation for locales and for per-locale popularity scores of audio and
 * subtitle tracks. AudioTracks and SubtitleTracks each hold a parentId that matches a locale id,
 * plus a score. Popularity takes two steps: an insert creates a score row, and is ignored on a
 * conflict; an update increments it. A row must therefore exist before increments have any effect.
 * Reads join Locales with one track table on parentId = id. They either list locales by descending
 * score or fetch the track row for one locale.
 */
package com.tordanor.android.core.db.locale;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class LocaleDao_Impl implements LocaleDao {
  /**
   * The insertion adapters and shared update statements are built once in the constructor and
   * reused by every call on this DAO.
   */
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfDBLocale;
  private final EntityInsertionAdapter __insertionAdapterOfDBAudioTracks;
  private final EntityInsertionAdapter __insertionAdapterOfDBSubtitleTracks;
  private final SharedSQLiteStatement __preparedStmtOfUpdatePopularAudio;
  private final SharedSQLiteStatement __preparedStmtOfUpdatePopularSubtitles;
  public LocaleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Nullable fields are bound with bindNull, so a null id reaches SQLite as NULL. INSERT OR
    // IGNORE skips a row that hits a constraint conflict instead of throwing.
    this.__insertionAdapterOfDBLocale = new EntityInsertionAdapter<DBLocale>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `Locales`(`id`,`code`,`language`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBLocale value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCode());
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLanguage());
        }
      }
    };
    this.__insertionAdapterOfDBAudioTracks = new EntityInsertionAdapter<DBAudioTracks>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `AudioTracks`(`parentId`,`score`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBAudioTracks value) {
        if (value.getParentId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getParentId());
        }
        // score is a primitive, so it is always bound as a number and never as NULL.
        stmt.bindLong(2, value.getScore());
      }
    };
    this.__insertionAdapterOfDBSubtitleTracks = new EntityInsertionAdapter<DBSubtitleTracks>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `SubtitleTracks`(`parentId`,`score`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBSubtitleTracks value) {
        if (value.getParentId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getParentId());
        }
        stmt.bindLong(2, value.getScore());
      }
    };
    // Adds one to the score of each row whose parentId matches, so 4 becomes 5. When no row has
    // that parentId, nothing changes and no row is created.
    this.__preparedStmtOfUpdatePopularAudio = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE AudioTracks SET score=score+1 WHERE parentId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePopularSubtitles = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SubtitleTracks SET score = score+1 WHERE parentId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertLocale(DBLocale localeWrapper) {
    // The transaction commits only if setTransactionSuccessful is reached. If the insert throws,
    // that call is skipped, and endTransaction in finally rolls the transaction back.
    __db.beginTransaction();
    try {
      // Returns the row id that the insert reports.
      long _result = __insertionAdapterOfDBLocale.insertAndReturnId(localeWrapper);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPopularAudio(DBAudioTracks popAudio) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDBAudioTracks.insert(popAudio);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPopularSubtitles(DBSubtitleTracks popSub) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDBSubtitleTracks.insert(popSub);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePopularAudio(int id) {
    // The statement is acquired before the transaction and released in finally after it ends. It
    // goes back for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePopularAudio.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // id is the locale id that is compared against parentId.
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePopularAudio.release(_stmt);
    }
  }

  @Override
  public void updatePopularSubtitles(int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePopularSubtitles.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePopularSubtitles.release(_stmt);
    }
  }

  @Override
  public DBLocale getLocale(String outsideCode) {
    // A null outsideCode is bound as NULL, and code = NULL never matches in SQL, so the result is
    // null. Any other code returns the first matching row, or null when none matches.
    final String _sql = "SELECT * FROM Locales WHERE code = ? LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (outsideCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, outsideCode);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final DBLocale _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmpId;
        // The null check keeps a NULL id as null instead of reading it as a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _result = new DBLocale(_tmpId,_tmpCode,_tmpLanguage);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DBLocale> getPopularLocalesForSubtitles() {
    // An inner join, so only locales that have a subtitle row appear, highest score first: scores
    // 7 and 2 put the 7 first. Each row is mapped from id, code and language only, and the score
    // is dropped.
    final String _sql = "SELECT * FROM Locales,SubtitleTracks WHERE parentId = id ORDER BY score DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      // The list is sized to the cursor's row count. An empty join gives an empty list, not null.
      final List<DBLocale> _result = new ArrayList<DBLocale>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBLocale _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item = new DBLocale(_tmpId,_tmpCode,_tmpLanguage);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DBLocale> getPopularLocalesForAudio() {
    // Same join, mapping and ordering as the subtitle list, but against AudioTracks.
    final String _sql = "SELECT * FROM Locales,AudioTracks WHERE parentId = id ORDER BY score DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
      final List<DBLocale> _result = new ArrayList<DBLocale>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DBLocale _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        final String _tmpLanguage;
        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        _item = new DBLocale(_tmpId,_tmpCode,_tmpLanguage);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DBSubtitleTracks getPopularLocaleForSubtitles(int parentId) {
    // The bound parentId picks the locale with that id and its joined subtitle row. The result is
    // that track row, or null when the locale does not exist or has no subtitle row.
    final String _sql = "SELECT * FROM Locales,SubtitleTracks WHERE ? = id AND parentId = id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
      final DBSubtitleTracks _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
        }
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        _result = new DBSubtitleTracks(_tmpParentId,_tmpScore);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DBAudioTracks getPopularLocaleForAudio(int parentId) {
    // Audio counterpart of the subtitle lookup: it returns null unless both the locale and its
    // AudioTracks row exist.
    final String _sql = "SELECT * FROM Locales,AudioTracks WHERE ? = id AND parentId = id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
      final DBAudioTracks _result;
      if(_cursor.moveToFirst()) {
        final Integer _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
        }
        final int _tmpScore;
        _tmpScore = _cursor.getInt(_cursorIndexOfScore);
        _result = new DBAudioTracks(_tmpParentId,_tmpScore);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query statement released in finally, on both the normal and
      // the exception path.
      _cursor.close();
      _statement.release();
    }
  }
}
