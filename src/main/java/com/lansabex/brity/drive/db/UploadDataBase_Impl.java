/*
 * Room database implementation for a single Upload table at schema version 5. createOpenHelper
 * wraps a RoomOpenHelper delegate that creates, drops and validates the table, and it passes the
 * identity hash that RoomOpenHelper checks against the value stored in room_master_table. The
 * delegate's onOpen stores the database and starts the invalidation tracker, which watches only
 * "Upload". clearAllTables deletes every row in a transaction and then compacts the file.
 * getUploadDao creates one UploadDao per database instance and shares it.
 */
package com.lansabex.brity.drive.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.upload.dao.UploadDao;
import app.upload.dao.UploadFileDao;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UploadDataBase_Impl extends UploadDataBase {
  /**
   * Null until the first getUploadDao call. It is volatile so that the unlocked first read there
   * sees a fully published instance.
   */
  public volatile UploadFileDao uploadDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 5 is the schema version handed to RoomOpenHelper. The two hash strings passed after the
    // delegate are the identity hashes it compares with room_master_table on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns added or changed here must also be added to the map in onValidateSchema, or the check reports
        // the table as mismatched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Upload` (`fileId` INTEGER NOT NULL, `downloadId` INTEGER NOT NULL, `filePath` TEXT, `uploadPath` TEXT, `fileName` TEXT, `fileSize` INTEGER, `restFileSize` INTEGER, `startChunk` INTEGER NOT NULL, `endChunk` INTEGER NOT NULL, `fileProgress` INTEGER NOT NULL, `fileStatus` INTEGER NOT NULL, `isFileRequested` INTEGER NOT NULL, `isNetworkFailed` INTEGER NOT NULL, `onpstid` TEXT NOT NULL, `obj` TEXT NOT NULL, `hmac` TEXT NOT NULL, `physicalid` TEXT NOT NULL, `sessionid` TEXT NOT NULL, `pathstring` TEXT NOT NULL, `tuid` TEXT, `chip` TEXT, `transferType` TEXT, `isUploaded` INTEGER NOT NULL, `setCookie` TEXT, `chunkCount` INTEGER NOT NULL, `chunkList` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // The hash inserted here is the same string passed to RoomOpenHelper below, so the two
        // must change together or an existing database will fail the identity check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0d933dd9d6155981db7c3864030213f0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // After the table is dropped, each registered callback is told a destructive migration
        // happened. The size is read once, before the loop.
        _db.execSQL("DROP TABLE IF EXISTS `Upload`");
        if (UploadDataBase_Impl.this.mCallbacks != null) {
          final int _size = UploadDataBase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            UploadDataBase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks run only when the database file is first created, after createAllTables.
        if (UploadDataBase_Impl.this.mCallbacks != null) {
          final int _size = UploadDataBase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            UploadDataBase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored and handed to the invalidation tracker before the
        // callback loop runs.
        UploadDataBase_Impl.this.mDatabase = _db;
        internalInitInvalidationTracker(_db);
        List<RoomDatabase.Callback> _callbacks = UploadDataBase_Impl.this.mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before migrations. No FTS tables are declared here, as the empty shadow-table map
        // in createInvalidationTracker shows.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 27 equals the number of columns. Each Column gives name, type affinity,
        // NOT NULL flag, primary-key position (0 = not part of the key), default value and a
        // creation marker, and these must agree with the CREATE statement above.
        final HashMap<String, TableInfo.Column> _columnsUpload = new HashMap<String, TableInfo.Column>(27);
        _columnsUpload.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, 1));
        _columnsUpload.put("uploadPath", new TableInfo.Column("uploadPath", "TEXT", false, 0, null, 1));
        _columnsUpload.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
        _columnsUpload.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", false, 0, null, 1));
        _columnsUpload.put("restFileSize", new TableInfo.Column("restFileSize", "INTEGER", false, 0, null, 1));
        _columnsUpload.put("startChunk", new TableInfo.Column("startChunk", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("endChunk", new TableInfo.Column("endChunk", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("fileProgress", new TableInfo.Column("fileProgress", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("fileStatus", new TableInfo.Column("fileStatus", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("isFileRequested", new TableInfo.Column("isFileRequested", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("isNetworkFailed", new TableInfo.Column("isNetworkFailed", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("onpstid", new TableInfo.Column("onpstid", "TEXT", true, 0, null, 1));
        _columnsUpload.put("obj", new TableInfo.Column("obj", "TEXT", true, 0, null, 1));
        _columnsUpload.put("hmac", new TableInfo.Column("hmac", "TEXT", true, 0, null, 1));
        _columnsUpload.put("physicalid", new TableInfo.Column("physicalid", "TEXT", true, 0, null, 1));
        _columnsUpload.put("sessionid", new TableInfo.Column("sessionid", "TEXT", true, 0, null, 1));
        _columnsUpload.put("pathstring", new TableInfo.Column("pathstring", "TEXT", true, 0, null, 1));
        _columnsUpload.put("tuid", new TableInfo.Column("tuid", "TEXT", false, 0, null, 1));
        _columnsUpload.put("chip", new TableInfo.Column("chip", "TEXT", false, 0, null, 1));
        _columnsUpload.put("transferType", new TableInfo.Column("transferType", "TEXT", false, 0, null, 1));
        _columnsUpload.put("isUploaded", new TableInfo.Column("isUploaded", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("setCookie", new TableInfo.Column("setCookie", "TEXT", false, 0, null, 1));
        _columnsUpload.put("chunkCount", new TableInfo.Column("chunkCount", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("chunkList", new TableInfo.Column("chunkList", "TEXT", true, 0, null, 1));
        // id is the only primary-key column, at position 1; AUTOINCREMENT itself is not part of
        // what TableInfo compares.
        _columnsUpload.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUpload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUpload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUpload = new TableInfo("Upload", _columnsUpload, _foreignKeysUpload, _indicesUpload);
        // Reads the live table's schema; equals compares columns, foreign keys and indices. Any
        // difference returns a failed result whose message shows the expected and found schemas.
        final TableInfo _existingUpload = TableInfo.read(_db, "Upload");
        if (! _infoUpload.equals(_existingUpload)) {
          return new RoomOpenHelper.ValidationResult(false, "Upload(com.lansabex.brity.drive.data.upload.UploadFileModel).\n"
                  + " Expected:\n" + _infoUpload + "\n"
                  + " Found:\n" + _existingUpload);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "0d933dd9d6155981db7c3864030213f0", "74ad1a04ce6196585409d2f3264b677c");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // Fails early, before the SQLite configuration builder is given a null context.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context)
        .name(_name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the actual SQLite helper, and the Room callback
    // drives create, upgrade and open through it.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables or views, only writes to "Upload" invalidate observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Upload");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless the configuration allows main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Upload`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if the delete fails, so the transaction is always closed before the checkpoint
      // and VACUUM.
      super.endTransaction();
      // Forces a full WAL checkpoint; the returned cursor is closed at once because only the side
      // effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no type converters, so it maps to an empty list.
    _typeConvertersMap.put(UploadFileDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public UploadFileDao getUploadDao() {
    if (uploadDao != null) {
      return uploadDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so that two threads that both saw null do not each create a
        // DAO.
        if(uploadDao == null) {
          uploadDao = new UploadDao(this);
        }
        return uploadDao;
      }
    }
  }
}
