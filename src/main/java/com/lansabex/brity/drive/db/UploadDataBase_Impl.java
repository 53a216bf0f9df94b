package com.lansabex.brity.drive.db;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.room.RoomDatabase;
import androidx.work.impl.WorkDatabase;

import app.upload.dao.UploadDao;
import app.upload.dao.UploadFileDao;

import d.f0.u.h_2;
import d.u.o;
import d.u.u;
import d.u.w;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Database with a single Upload table. The schema is written out in the create SQL and repeated in
 * the column check, and the two must stay identical.
 */
public final class UploadDataBase_Impl extends UploadDataBase {
  public volatile UploadFileDao uploadDao;

  @Override
  public d.w.a.c a(o configuration) {
    final w _openCallback = new w(configuration, new w.a(5) {
      @Override
      public void a(d.w.a.b _db) {
        // Columns added or changed here must also be added to the map in g, or the check reports
        // the table as mismatched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Upload` (`fileId` INTEGER NOT NULL, `downloadId` INTEGER NOT NULL, `filePath` TEXT, `uploadPath` TEXT, `fileName` TEXT, `fileSize` INTEGER, `restFileSize` INTEGER, `startChunk` INTEGER NOT NULL, `endChunk` INTEGER NOT NULL, `fileProgress` INTEGER NOT NULL, `fileStatus` INTEGER NOT NULL, `isFileRequested` INTEGER NOT NULL, `isNetworkFailed` INTEGER NOT NULL, `onpstid` TEXT NOT NULL, `obj` TEXT NOT NULL, `hmac` TEXT NOT NULL, `physicalid` TEXT NOT NULL, `sessionid` TEXT NOT NULL, `pathstring` TEXT NOT NULL, `tuid` TEXT, `chip` TEXT, `transferType` TEXT, `isUploaded` INTEGER NOT NULL, `setCookie` TEXT, `chunkCount` INTEGER NOT NULL, `chunkList` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash is also the first string passed after the callback below; both must change
        // together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0d933dd9d6155981db7c3864030213f0')");
      }

      @Override
      public void b(d.w.a.b _db) {
        // Drops only the Upload table; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `Upload`");
        if (UploadDataBase_Impl.this.h != null) {
          final int _size = UploadDataBase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            // Registered callbacks do no work here; each entry must be non-null
            if ((RoomDatabase.b) UploadDataBase_Impl.this.h.get(_i) == null) {
              throw null;
            }
          }
        }
      }

      @Override
      public void c(d.w.a.b _db) {
        if (UploadDataBase_Impl.this.h != null) {
          final int _size = UploadDataBase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            // Registered callbacks do no work here; each entry must be non-null
            if ((RoomDatabase.b) UploadDataBase_Impl.this.h.get(_i) == null) {
              throw null;
            }
          }
        }
      }

      @Override
      public void d(d.w.a.b _db) {
        // The opened database is stored and passed to e_4 before the callback loop runs.
        UploadDataBase_Impl.this.a_4 = _db;
        UploadDataBase_Impl.this.e_4.a(_db);
        List<RoomDatabase.b> _callbacks = UploadDataBase_Impl.this.h;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            if ((h_2) (RoomDatabase.b) UploadDataBase_Impl.this.h.get(_i) == null) {
              throw null;
            }
            // Each registered callback prunes work data on open
            _db.beginTransaction();
            try {
              _db.execSQL(WorkDatabase.s());
              _db.setTransactionSuccessful();
            } finally {
              _db.endTransaction();
            }
          }
        }
      }

      @Override
      public void f(d.w.a.b _db) {
        ComponentActivity.c.a(_db);
      }

      @Override
      public w.b g(d.w.a.b _db) {
        // Capacity 27 matches the 27 columns; id is the only column with a primary-key position
        // (1).
        final HashMap<String, d.u.d0.b.a> _columnsUpload = new HashMap<String, d.u.d0.b.a>(27);
        _columnsUpload.put("fileId", new d.u.d0.b.a("fileId", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("downloadId", new d.u.d0.b.a("downloadId", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("filePath", new d.u.d0.b.a("filePath", "TEXT", false, 0, null, 1));
        _columnsUpload.put("uploadPath", new d.u.d0.b.a("uploadPath", "TEXT", false, 0, null, 1));
        _columnsUpload.put("fileName", new d.u.d0.b.a("fileName", "TEXT", false, 0, null, 1));
        _columnsUpload.put("fileSize", new d.u.d0.b.a("fileSize", "INTEGER", false, 0, null, 1));
        _columnsUpload.put("restFileSize", new d.u.d0.b.a("restFileSize", "INTEGER", false, 0, null, 1));
        _columnsUpload.put("startChunk", new d.u.d0.b.a("startChunk", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("endChunk", new d.u.d0.b.a("endChunk", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("fileProgress", new d.u.d0.b.a("fileProgress", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("fileStatus", new d.u.d0.b.a("fileStatus", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("isFileRequested", new d.u.d0.b.a("isFileRequested", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("isNetworkFailed", new d.u.d0.b.a("isNetworkFailed", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("onpstid", new d.u.d0.b.a("onpstid", "TEXT", true, 0, null, 1));
        _columnsUpload.put("obj", new d.u.d0.b.a("obj", "TEXT", true, 0, null, 1));
        _columnsUpload.put("hmac", new d.u.d0.b.a("hmac", "TEXT", true, 0, null, 1));
        _columnsUpload.put("physicalid", new d.u.d0.b.a("physicalid", "TEXT", true, 0, null, 1));
        _columnsUpload.put("sessionid", new d.u.d0.b.a("sessionid", "TEXT", true, 0, null, 1));
        _columnsUpload.put("pathstring", new d.u.d0.b.a("pathstring", "TEXT", true, 0, null, 1));
        _columnsUpload.put("tuid", new d.u.d0.b.a("tuid", "TEXT", false, 0, null, 1));
        _columnsUpload.put("chip", new d.u.d0.b.a("chip", "TEXT", false, 0, null, 1));
        _columnsUpload.put("transferType", new d.u.d0.b.a("transferType", "TEXT", false, 0, null, 1));
        _columnsUpload.put("isUploaded", new d.u.d0.b.a("isUploaded", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("setCookie", new d.u.d0.b.a("setCookie", "TEXT", false, 0, null, 1));
        _columnsUpload.put("chunkCount", new d.u.d0.b.a("chunkCount", "INTEGER", true, 0, null, 1));
        _columnsUpload.put("chunkList", new d.u.d0.b.a("chunkList", "TEXT", true, 0, null, 1));
        _columnsUpload.put("id", new d.u.d0.b.a("id", "INTEGER", true, 1, null, 1));
        final HashSet<d.u.d0.b.b_2> _foreignKeysUpload = new HashSet<d.u.d0.b.b_2>(0);
        final HashSet<d.u.d0.b.d_2> _indicesUpload = new HashSet<d.u.d0.b.d_2>(0);
        final d.u.d0.b _infoUpload = new d.u.d0.b("Upload", _columnsUpload, _foreignKeysUpload, _indicesUpload);
        final d.u.d0.b _existingUpload = d.u.d0.b.a(_db, "Upload");
        // Any difference between the expected and the found table returns false, with both layouts
        // in the message.
        if (! _infoUpload.equals(_existingUpload)) {
          return new w.b(false, "Upload(com.lansabex.brity.drive.data.upload.UploadFileModel).\n"
                  + " Expected:\n" + _infoUpload + "\n"
                  + " Found:\n" + _existingUpload);
        }
        return new w.b(true, null);
      }

      @Override
      public void e(d.w.a.b _db) {
      }
    }, "0d933dd9d6155981db7c3864030213f0", "74ad1a04ce6196585409d2f3264b677c");
    final Context _context = configuration.b;
    final String _name = configuration.c;
    // Checked before the helper config is built, so a missing context fails here rather than
    // inside the helper factory.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final d.w.a.c.b _sqliteConfig = new d.w.a.c.b(_context, _name, _openCallback, false);
    final d.w.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public u d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Upload is the only tracked table; there are no shadow tables or views.
    return new u(this, _shadowTablesMap, _viewTables, "Upload");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> f() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO is registered with no type converters.
    _typeConvertersMap.put(UploadFileDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public UploadFileDao getUploadDao() {
    // Double-checked locking: the volatile field makes a created DAO visible to other threads, and
    // the second null check inside the lock keeps racing callers from creating two.
    if (uploadDao != null) {
      return uploadDao;
    } else {
      synchronized(this) {
        if(uploadDao == null) {
          uploadDao = new UploadDao(this);
        }
        return uploadDao;
      }
    }
  }
}
