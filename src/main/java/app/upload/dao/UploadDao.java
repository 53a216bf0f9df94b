/*
 * Stores, changes and reads upload records in the SQLite table Upload through Room, using one
 * insert adapter, ten prepared UPDATE or DELETE statements, two list queries and a count query
 * built by the caller. Each write acquires its prepared statement, binds the arguments by position
 * and runs it inside a transaction on the shared RoomDatabase. Reads walk a cursor and map each
 * row, column by column, into an UploadFileModel. They turn stored 1/0 integers back into booleans
 * and turn the chunkList text back into a list through the shared Converters. getAllUploads
 * returns LiveData that the database's invalidation tracker recomputes after Upload changes, while
 * getUploadFiles and countByQuery run once on the calling thread.
 */
package app.upload.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lansabex.brity.drive.data.upload.Converters;
import com.lansabex.brity.drive.data.upload.UploadFileModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-style DAO for the Upload table. Each write runs its statement between beginTransaction() and
 * endTransaction(), and setTransactionSuccessful() is reached only when the statement returned without throwing.
 * Statements are released in a finally block so that they come back even on failure.
 */
public final class UploadDao implements UploadFileDao {
    /**
     * The database that every statement, transaction, invalidation tracker and query helper in
     * this class is built on and run against.
     */
    public final RoomDatabase database;
    /**
     * Builds and binds the INSERT for a whole UploadFileModel; insertUploadFile is its only user.
     */
    public final EntityInsertionAdapter<UploadFileModel> insertionAdapter;
    /**
     * One Converters instance is shared by the insert binder, which turns the chunk list into
     * text, and by both row readers, which turn the text back into a list. Writes and reads
     * therefore always use the same conversion.
     */
    public final Converters converters = new Converters();
    /**
     * Shared by deleteByTransferType and deleteUploadsByTransferType, which bind and run it in
     * exactly the same way.
     */
    public final SharedSQLiteStatement deleteByTransferTypeStatement;
    /**
     * Each SharedSQLiteStatement field keeps one compiled statement for reuse, and Room hands out
     * a separate one if the cached one is already acquired. Every acquire in this class is paired
     * with a release on the same field.
     */
    public final SharedSQLiteStatement deleteAllStatement;
    public final SharedSQLiteStatement deleteByFileIdStatement;
    public final SharedSQLiteStatement updateFileRequestedStatement;
    public final SharedSQLiteStatement updateNetworkFailedAndStatusStatement;
    public final SharedSQLiteStatement updateFileStatusStatement;
    public final SharedSQLiteStatement updateTransferProgressStatement;
    /**
     * Overwrites the six server-related columns of a row together, matched by fileId.
     */
    public final SharedSQLiteStatement updateServerInfoStatement;
    /**
     * Unlike the other updates, this one is keyed by downloadId rather than fileId, so one call
     * can change several rows.
     */
    public final SharedSQLiteStatement updateProgressByDownloadIdStatement;
    public final SharedSQLiteStatement updateUploadedStatement;

    /**
     * Only creates the adapter and statement objects. The SQL text returned by each createQuery is
     * compiled lazily, when a statement is first acquired, so nothing touches the database here.
     */
    public UploadDao(RoomDatabase __db) {
        this.database = __db;
        // insertAndReturnId uses this adapter's createQuery text, calls bind for the given model
        // and executes the statement.
        this.insertionAdapter = new EntityInsertionAdapter<UploadFileModel>(__db) {
            @Override
            public String createQuery() {
                // With INSERT OR ABORT, a constraint conflict fails the statement with an
                // exception, so insertUploadFile's transaction ends without being marked
                // successful. The 27 placeholders follow the column list in order. The last one is
                // wrapped in nullif(?, 0): an id of 0 is written as NULL, while an id of 7 is
                // written as 7.
                return "INSERT OR ABORT INTO `Upload` (`fileId`,`downloadId`,`filePath`,`uploadPath`,`fileName`,`fileSize`,`restFileSize`,`startChunk`,`endChunk`,`fileProgress`,`fileStatus`,`isFileRequested`,`isNetworkFailed`,`onpstid`,`obj`,`hmac`,`physicalid`,`sessionid`,`pathstring`,`tuid`,`chip`,`transferType`,`isUploaded`,`setCookie`,`chunkCount`,`chunkList`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UploadFileModel value) {
                // Bind positions follow the column list in createQuery, from 1 for fileId to 27
                // for id. Reordering one side without the other writes values into the wrong
                // columns.
                stmt.bindLong(1, value.getFileId());
                stmt.bindLong(2, value.getDownloadId());
                // Reference-typed fields are checked first and bound as SQL NULL, because
                // bindString and bindLong take no null. Primitive fields are bound directly.
                if (value.getFilePath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getFilePath());
                }
                if (value.getUploadPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUploadPath());
                }
                if (value.getFileName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFileName());
                }
                // fileSize and restFileSize are boxed Longs, so a missing size is stored as NULL
                // rather than 0 and reads back as null.
                if (value.getFileSize() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.getFileSize());
                }
                if (value.getRestFileSize() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getRestFileSize());
                }
                stmt.bindLong(8, value.getStartChunk());
                stmt.bindLong(9, value.getEndChunk());
                stmt.bindLong(10, value.getFileProgress());
                stmt.bindLong(11, value.getFileStatus());
                // Booleans are stored as 1 or 0; both readers turn any nonzero value back into
                // true.
                stmt.bindLong(12, value.isFileRequested() ? 1L : 0L);
                stmt.bindLong(13, value.isNetworkFailed() ? 1L : 0L);
                if (value.getOnpstid() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getOnpstid());
                }
                if (value.getObj() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getObj());
                }
                if (value.getHmac() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getHmac());
                }
                if (value.getPhysicalid() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getPhysicalid());
                }
                if (value.getSessionid() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getSessionid());
                }
                if (value.getPathstring() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getPathstring());
                }
                if (value.getTuid() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getTuid());
                }
                if (value.getChip() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getChip());
                }
                if (value.getTransferType() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getTransferType());
                }
                // isUploaded uses the same 1/0 encoding as the two flags above.
                stmt.bindLong(23, value.isUploaded() ? 1L : 0L);
                if (value.getSetCookie() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getSetCookie());
                }
                stmt.bindLong(25, value.getChunkCount());
                String _tmp;
                // chunkList is stored as the text that Converters.toString returns. A null result
                // is bound as NULL, and the readers later pass the stored text to
                // Converters.toCategories to rebuild the list.
                _tmp = converters.toString(value.getChunkList());
                if (_tmp == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, _tmp);
                }
                // Because the SQL wraps this value in nullif(?, 0), a model whose id is still 0
                // stores NULL in the id column instead of 0.
                stmt.bindLong(27, value.getId());
            }
        };
        this.deleteByTransferTypeStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from Upload where transferType == ?";
                return _query;
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so every row of Upload is removed; deleteAllUploads returns
                // how many were removed.
                final String _query = "DELETE from Upload";
                return _query;
            }
        };
        this.deleteByFileIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from Upload where fileId == ?";
                return _query;
            }
        };
        this.updateFileRequestedStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE Upload SET isFileRequested = ? WHERE fileId = ?";
                return _query;
            }
        };
        this.updateNetworkFailedAndStatusStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE Upload SET isNetworkFailed = ?,fileStatus = ? WHERE fileId = ?";
                return _query;
            }
        };
        this.updateFileStatusStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE Upload SET fileStatus = ? WHERE fileId = ?";
                return _query;
            }
        };
        this.updateTransferProgressStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Seven placeholders, with setCookie first and fileId last in the WHERE. The
                // method signature lists setCookie as its last parameter, so bind positions do not
                // follow parameter order.
                final String _query = "UPDATE Upload SET setCookie = ?, fileStatus = ?, fileProgress=?, restFileSize=?, startChunk=?, endChunk=? WHERE fileId = ?";
                return _query;
            }
        };
        this.updateServerInfoStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // setCookie comes first here too, and fileId is the seventh placeholder.
                final String _query = "UPDATE Upload SET setCookie = ?, onpstid = ?, obj = ?, hmac = ?, physicalid = ?, sessionid = ? WHERE fileId = ?";
                return _query;
            }
        };
        this.updateProgressByDownloadIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches on downloadId, so every row sharing that downloadId receives the same
                // status, progress and remaining size.
                final String _query = "UPDATE Upload SET fileStatus = ?,fileProgress=?,restFileSize=? WHERE downloadId = ?";
                return _query;
            }
        };
        this.updateUploadedStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE Upload SET isUploaded = ? WHERE fileId = ?";
                return _query;
            }
        };
    }

    @Override
    public long insertUploadFile(UploadFileModel uploadFile) {
        // This is Room's check against running a blocking call from inside a suspending
        // transaction; Room throws rather than run the call outside that transaction. Every method
        // that calls assertNotSuspendingTransaction uses the same check.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The adapter acquires, binds, executes and releases its statement.
            final long _result = this.insertionAdapter.insertAndReturnId(uploadFile);
            // Reached only when the insert returned normally. If it throws, endTransaction()
            // still runs, but setTransactionSuccessful() does not.
            this.database.setTransactionSuccessful();
            // The value is the row id SQLite reports for the new row. It is handed back only after
            // endTransaction in the finally block returns, and if ending the transaction throws,
            // that exception replaces the return.
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteByTransferType(String transferType) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteByTransferTypeStatement.acquire();
        // A null transferType is bound as NULL. Because transferType == NULL is never true in
        // SQLite, no row matches and nothing is deleted.
        if (transferType == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, transferType);
        }
        // Binding happens before beginTransaction, so the transaction covers only the execution of
        // the statement.
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // endTransaction() runs first and the statement is released after it. Both happen whether
            // or not executeUpdateDelete threw.
            this.database.endTransaction();
            this.deleteByTransferTypeStatement.release(_stmt);
        }
    }

    @Override
    public int deleteAllUploads() {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // executeUpdateDelete reports how many rows the DELETE touched, and that count becomes
            // the return value once the transaction has ended successfully.
            final int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public int deleteByFileId(long fileId) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteByFileIdStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, fileId);
        this.database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteByFileIdStatement.release(_stmt);
        }
    }

    @Override
    public void setFileRequested(long fileId, boolean isRequested) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateFileRequestedStatement.acquire();
        int _argIndex = 1;
        // Position 1 is the new flag and position 2 is the fileId in the WHERE, following the
        // order of the placeholders in the SQL.
        _stmt.bindLong(_argIndex, isRequested ? 1L : 0L);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, fileId);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateFileRequestedStatement.release(_stmt);
        }
    }

    @Override
    public void deleteUploadsByTransferType(String transferType) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteByTransferTypeStatement.acquire();
        if (transferType == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, transferType);
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByTransferTypeStatement.release(_stmt);
        }
    }

    /**
     * isNetworkFailed and fileStatus change in one UPDATE, so both are written under the same
     * beginTransaction()/endTransaction() pair.
     */
    @Override
    public void setNetworkFailedAndStatus(long fileId, boolean isNetworkFailed, int fileStatus) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateNetworkFailedAndStatusStatement.acquire();
        int _argIndex = 1;
        // Position 1 is isNetworkFailed, 2 is fileStatus and 3 is the fileId in the WHERE,
        // following the SET list and the condition of the statement.
        _stmt.bindLong(_argIndex, isNetworkFailed ? 1L : 0L);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, fileStatus);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, fileId);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateNetworkFailedAndStatusStatement.release(_stmt);
        }
    }

    @Override
    public void setFileStatus(long fileId, int fileStatus) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateFileStatusStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, fileStatus);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, fileId);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateFileStatusStatement.release(_stmt);
        }
    }

    @Override
    public int updateTransferProgress(long fileId, int fileStatus, int fileProgress, long restFileSize,
                                      int startChunk, int endChunk, String setCookie) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateTransferProgressStatement.acquire();
        int _argIndex = 1;
        // setCookie is bound first because it is the first placeholder in the SQL. A null cookie
        // overwrites the stored one with NULL.
        if (setCookie == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, setCookie);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, fileStatus);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, fileProgress);
        _argIndex = 4;
        // restFileSize is a primitive long here, so this update always writes a number and never
        // NULL into that column.
        _stmt.bindLong(_argIndex, restFileSize);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, startChunk);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, endChunk);
        _argIndex = 7;
        // Example: fileId 12, status 2, progress 40, rest 600, chunks 4 to 5 and cookie "c" bind
        // as ("c", 2, 40, 600, 4, 5, 12).
        _stmt.bindLong(_argIndex, fileId);
        this.database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.updateTransferProgressStatement.release(_stmt);
        }
    }

    @Override
    public void updateServerInfo(long fileId, String onpstid, String obj, String hmac, String physicalid,
                                 String sessionid, String setCookie) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateServerInfoStatement.acquire();
        int _argIndex = 1;
        // Positions 1 to 6 follow the SET list (setCookie, onpstid, obj, hmac, physicalid,
        // sessionid), and position 7 is the fileId in the WHERE.
        if (setCookie == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, setCookie);
        }
        _argIndex = 2;
        if (onpstid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, onpstid);
        }
        _argIndex = 3;
        if (obj == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, obj);
        }
        _argIndex = 4;
        if (hmac == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, hmac);
        }
        _argIndex = 5;
        if (physicalid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, physicalid);
        }
        _argIndex = 6;
        if (sessionid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, sessionid);
        }
        _argIndex = 7;
        _stmt.bindLong(_argIndex, fileId);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateServerInfoStatement.release(_stmt);
        }
    }

    @Override
    public int updateProgressByDownloadId(long downloadId, int fileStatus, int fileProgress, int restFileSize) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateProgressByDownloadIdStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, fileStatus);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, fileProgress);
        _argIndex = 3;
        // The int restFileSize is bound through bindLong, so it is stored as a plain integer like
        // the long written by updateTransferProgress.
        _stmt.bindLong(_argIndex, restFileSize);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, downloadId);
        this.database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.updateProgressByDownloadIdStatement.release(_stmt);
        }
    }

    @Override
    public void setUploaded(long fileId, boolean isUploaded) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updateUploadedStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, isUploaded ? 1L : 0L);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, fileId);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateUploadedStatement.release(_stmt);
        }
    }

    @Override
    public LiveData<List<UploadFileModel>> getAllUploads() {
        final String _sql = "SELECT * FROM Upload";
        // A pooled RoomSQLiteQuery with zero bind arguments. It is kept for the LiveData's whole
        // lifetime because the Callable may run it many times.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The tables the invalidation tracker watches; a write to Upload through this database
        // marks the LiveData for recomputation.
        final String[] _tableNames = {"Upload"};
        final Callable<List<UploadFileModel>> _computeFunction = new Callable<List<UploadFileModel>>() {
            @Override
            public List<UploadFileModel> call() throws Exception {
                final Cursor _cursor = DBUtil.query(UploadDao.this.database, _statement, false, null);
                try {
                    // Column positions are looked up by name once per run rather than once per
                    // row. A missing column makes getColumnIndexOrThrow throw before any row is
                    // read.
                    final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
                    final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
                    final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
                    final int _cursorIndexOfUploadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadPath");
                    final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
                    final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
                    final int _cursorIndexOfRestFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "restFileSize");
                    final int _cursorIndexOfStartChunk = CursorUtil.getColumnIndexOrThrow(_cursor, "startChunk");
                    final int _cursorIndexOfEndChunk = CursorUtil.getColumnIndexOrThrow(_cursor, "endChunk");
                    final int _cursorIndexOfFileProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "fileProgress");
                    final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fileStatus");
                    final int _cursorIndexOfIsFileRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "isFileRequested");
                    final int _cursorIndexOfIsNetworkFailed = CursorUtil.getColumnIndexOrThrow(_cursor, "isNetworkFailed");
                    final int _cursorIndexOfOnpstid = CursorUtil.getColumnIndexOrThrow(_cursor, "onpstid");
                    final int _cursorIndexOfObj = CursorUtil.getColumnIndexOrThrow(_cursor, "obj");
                    final int _cursorIndexOfHmac = CursorUtil.getColumnIndexOrThrow(_cursor, "hmac");
                    final int _cursorIndexOfPhysicalid = CursorUtil.getColumnIndexOrThrow(_cursor, "physicalid");
                    final int _cursorIndexOfSessionid = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionid");
                    final int _cursorIndexOfPathstring = CursorUtil.getColumnIndexOrThrow(_cursor, "pathstring");
                    final int _cursorIndexOfTuid = CursorUtil.getColumnIndexOrThrow(_cursor, "tuid");
                    final int _cursorIndexOfChip = CursorUtil.getColumnIndexOrThrow(_cursor, "chip");
                    final int _cursorIndexOfTransferType = CursorUtil.getColumnIndexOrThrow(_cursor, "transferType");
                    final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
                    final int _cursorIndexOfSetCookie = CursorUtil.getColumnIndexOrThrow(_cursor, "setCookie");
                    final int _cursorIndexOfChunkCount = CursorUtil.getColumnIndexOrThrow(_cursor, "chunkCount");
                    final int _cursorIndexOfChunkList = CursorUtil.getColumnIndexOrThrow(_cursor, "chunkList");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    // The list's initial capacity is the cursor's row count, so it does not need
                    // to grow while it is filled.
                    final List<UploadFileModel> _result = new ArrayList<UploadFileModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final UploadFileModel _item;
                        // fileId and downloadId are read as primitives. The text and boxed Long
                        // columns below check isNull first, so a stored NULL comes back as null.
                        final long _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                        final long _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
                        final String _tmpFilePath;
                        if (_cursor.isNull(_cursorIndexOfFilePath)) {
                            _tmpFilePath = null;
                        } else {
                            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                        }
                        final String _tmpUploadPath;
                        if (_cursor.isNull(_cursorIndexOfUploadPath)) {
                            _tmpUploadPath = null;
                        } else {
                            _tmpUploadPath = _cursor.getString(_cursorIndexOfUploadPath);
                        }
                        final String _tmpFileName;
                        if (_cursor.isNull(_cursorIndexOfFileName)) {
                            _tmpFileName = null;
                        } else {
                            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                        }
                        final Long _tmpFileSize;
                        if (_cursor.isNull(_cursorIndexOfFileSize)) {
                            _tmpFileSize = null;
                        } else {
                            _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                        }
                        final Long _tmpRestFileSize;
                        if (_cursor.isNull(_cursorIndexOfRestFileSize)) {
                            _tmpRestFileSize = null;
                        } else {
                            _tmpRestFileSize = _cursor.getLong(_cursorIndexOfRestFileSize);
                        }
                        final int _tmpStartChunk = _cursor.getInt(_cursorIndexOfStartChunk);
                        final int _tmpEndChunk = _cursor.getInt(_cursorIndexOfEndChunk);
                        final int _tmpFileProgress = _cursor.getInt(_cursorIndexOfFileProgress);
                        final int _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
                        final boolean _tmpIsFileRequested;
                        // Any nonzero stored value counts as true, which matches the 1/0 that the
                        // insert and update statements write.
                        _tmpIsFileRequested = _cursor.getInt(_cursorIndexOfIsFileRequested) != 0;
                        final boolean _tmpIsNetworkFailed;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsNetworkFailed);
                        _tmpIsNetworkFailed = _tmp != 0;
                        final String _tmpOnpstid;
                        if (_cursor.isNull(_cursorIndexOfOnpstid)) {
                            _tmpOnpstid = null;
                        } else {
                            _tmpOnpstid = _cursor.getString(_cursorIndexOfOnpstid);
                        }
                        final String _tmpObj;
                        if (_cursor.isNull(_cursorIndexOfObj)) {
                            _tmpObj = null;
                        } else {
                            _tmpObj = _cursor.getString(_cursorIndexOfObj);
                        }
                        final String _tmpHmac;
                        if (_cursor.isNull(_cursorIndexOfHmac)) {
                            _tmpHmac = null;
                        } else {
                            _tmpHmac = _cursor.getString(_cursorIndexOfHmac);
                        }
                        final String _tmpPhysicalid;
                        if (_cursor.isNull(_cursorIndexOfPhysicalid)) {
                            _tmpPhysicalid = null;
                        } else {
                            _tmpPhysicalid = _cursor.getString(_cursorIndexOfPhysicalid);
                        }
                        final String _tmpSessionid;
                        if (_cursor.isNull(_cursorIndexOfSessionid)) {
                            _tmpSessionid = null;
                        } else {
                            _tmpSessionid = _cursor.getString(_cursorIndexOfSessionid);
                        }
                        final String _tmpPathstring;
                        if (_cursor.isNull(_cursorIndexOfPathstring)) {
                            _tmpPathstring = null;
                        } else {
                            _tmpPathstring = _cursor.getString(_cursorIndexOfPathstring);
                        }
                        final String _tmpTuid;
                        if (_cursor.isNull(_cursorIndexOfTuid)) {
                            _tmpTuid = null;
                        } else {
                            _tmpTuid = _cursor.getString(_cursorIndexOfTuid);
                        }
                        final String _tmpChip;
                        if (_cursor.isNull(_cursorIndexOfChip)) {
                            _tmpChip = null;
                        } else {
                            _tmpChip = _cursor.getString(_cursorIndexOfChip);
                        }
                        final String _tmpTransferType;
                        if (_cursor.isNull(_cursorIndexOfTransferType)) {
                            _tmpTransferType = null;
                        } else {
                            _tmpTransferType = _cursor.getString(_cursorIndexOfTransferType);
                        }
                        final boolean _tmpIsUploaded;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUploaded);
                        _tmpIsUploaded = _tmp_1 != 0;
                        final String _tmpSetCookie;
                        if (_cursor.isNull(_cursorIndexOfSetCookie)) {
                            _tmpSetCookie = null;
                        } else {
                            _tmpSetCookie = _cursor.getString(_cursorIndexOfSetCookie);
                        }
                        final int _tmpChunkCount = _cursor.getInt(_cursorIndexOfChunkCount);
                        final String _tmpChunkList;
                        if (_cursor.isNull(_cursorIndexOfChunkList)) {
                            _tmpChunkList = null;
                        } else {
                            _tmpChunkList = _cursor.getString(_cursorIndexOfChunkList);
                        }
                        // The stored chunkList text, which may be null, is rebuilt into a list by
                        // the same Converters that wrote it.
                        final ArrayList<String> _tmpCategories = converters.toCategories(_tmpChunkList);
                        // The constructor takes 26 values in column order but not id; id is set
                        // right afterwards from its own column.
                        _item = new UploadFileModel(_tmpFileId, _tmpDownloadId, _tmpFilePath, _tmpUploadPath, _tmpFileName, _tmpFileSize, _tmpRestFileSize, _tmpStartChunk, _tmpEndChunk, _tmpFileProgress, _tmpFileStatus, _tmpIsFileRequested, _tmpIsNetworkFailed, _tmpOnpstid, _tmpObj, _tmpHmac, _tmpPhysicalid, _tmpSessionid, _tmpPathstring, _tmpTuid, _tmpChip, _tmpTransferType, _tmpIsUploaded, _tmpSetCookie, _tmpChunkCount, _tmpCategories);
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        };
        // The tracker checks that every observed table is known before it builds the LiveData.
        return this.database.getInvalidationTracker().createLiveData(_tableNames, false, _computeFunction);
    }

    @Override
    public List<UploadFileModel> getUploadFiles(String transferType) {
        final String _sql = "SELECT * FROM Upload WHERE transferType == ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null transferType is bound as NULL. transferType == NULL is never true in SQLite, so
        // the method then returns an empty list.
        if (transferType == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, transferType);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
            final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfUploadPath = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadPath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            final int _cursorIndexOfRestFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "restFileSize");
            final int _cursorIndexOfStartChunk = CursorUtil.getColumnIndexOrThrow(_cursor, "startChunk");
            final int _cursorIndexOfEndChunk = CursorUtil.getColumnIndexOrThrow(_cursor, "endChunk");
            final int _cursorIndexOfFileProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "fileProgress");
            final int _cursorIndexOfFileStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fileStatus");
            final int _cursorIndexOfIsFileRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "isFileRequested");
            final int _cursorIndexOfIsNetworkFailed = CursorUtil.getColumnIndexOrThrow(_cursor, "isNetworkFailed");
            final int _cursorIndexOfOnpstid = CursorUtil.getColumnIndexOrThrow(_cursor, "onpstid");
            final int _cursorIndexOfObj = CursorUtil.getColumnIndexOrThrow(_cursor, "obj");
            final int _cursorIndexOfHmac = CursorUtil.getColumnIndexOrThrow(_cursor, "hmac");
            final int _cursorIndexOfPhysicalid = CursorUtil.getColumnIndexOrThrow(_cursor, "physicalid");
            final int _cursorIndexOfSessionid = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionid");
            final int _cursorIndexOfPathstring = CursorUtil.getColumnIndexOrThrow(_cursor, "pathstring");
            final int _cursorIndexOfTuid = CursorUtil.getColumnIndexOrThrow(_cursor, "tuid");
            final int _cursorIndexOfChip = CursorUtil.getColumnIndexOrThrow(_cursor, "chip");
            final int _cursorIndexOfTransferType = CursorUtil.getColumnIndexOrThrow(_cursor, "transferType");
            final int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isUploaded");
            final int _cursorIndexOfSetCookie = CursorUtil.getColumnIndexOrThrow(_cursor, "setCookie");
            final int _cursorIndexOfChunkCount = CursorUtil.getColumnIndexOrThrow(_cursor, "chunkCount");
            final int _cursorIndexOfChunkList = CursorUtil.getColumnIndexOrThrow(_cursor, "chunkList");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // Holds one UploadFileModel per row, in the order the cursor yields them. The query
            // has no ORDER BY, so the SQL does not fix that order.
            final List<UploadFileModel> _result = new ArrayList<UploadFileModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UploadFileModel _item;
                final long _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
                final long _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
                final String _tmpFilePath;
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null;
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                final String _tmpUploadPath;
                if (_cursor.isNull(_cursorIndexOfUploadPath)) {
                    _tmpUploadPath = null;
                } else {
                    _tmpUploadPath = _cursor.getString(_cursorIndexOfUploadPath);
                }
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                }
                final Long _tmpFileSize;
                if (_cursor.isNull(_cursorIndexOfFileSize)) {
                    _tmpFileSize = null;
                } else {
                    _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                }
                final Long _tmpRestFileSize;
                if (_cursor.isNull(_cursorIndexOfRestFileSize)) {
                    _tmpRestFileSize = null;
                } else {
                    _tmpRestFileSize = _cursor.getLong(_cursorIndexOfRestFileSize);
                }
                final int _tmpStartChunk = _cursor.getInt(_cursorIndexOfStartChunk);
                final int _tmpEndChunk = _cursor.getInt(_cursorIndexOfEndChunk);
                final int _tmpFileProgress = _cursor.getInt(_cursorIndexOfFileProgress);
                final int _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus);
                final boolean _tmpIsFileRequested;
                // Flags are decoded the same way as in getAllUploads: 0 is false and any other
                // value is true.
                _tmpIsFileRequested = _cursor.getInt(_cursorIndexOfIsFileRequested) != 0;
                final boolean _tmpIsNetworkFailed;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsNetworkFailed);
                _tmpIsNetworkFailed = _tmp != 0;
                final String _tmpOnpstid;
                if (_cursor.isNull(_cursorIndexOfOnpstid)) {
                    _tmpOnpstid = null;
                } else {
                    _tmpOnpstid = _cursor.getString(_cursorIndexOfOnpstid);
                }
                final String _tmpObj;
                if (_cursor.isNull(_cursorIndexOfObj)) {
                    _tmpObj = null;
                } else {
                    _tmpObj = _cursor.getString(_cursorIndexOfObj);
                }
                final String _tmpHmac;
                if (_cursor.isNull(_cursorIndexOfHmac)) {
                    _tmpHmac = null;
                } else {
                    _tmpHmac = _cursor.getString(_cursorIndexOfHmac);
                }
                final String _tmpPhysicalid;
                if (_cursor.isNull(_cursorIndexOfPhysicalid)) {
                    _tmpPhysicalid = null;
                } else {
                    _tmpPhysicalid = _cursor.getString(_cursorIndexOfPhysicalid);
                }
                final String _tmpSessionid;
                if (_cursor.isNull(_cursorIndexOfSessionid)) {
                    _tmpSessionid = null;
                } else {
                    _tmpSessionid = _cursor.getString(_cursorIndexOfSessionid);
                }
                final String _tmpPathstring;
                if (_cursor.isNull(_cursorIndexOfPathstring)) {
                    _tmpPathstring = null;
                } else {
                    _tmpPathstring = _cursor.getString(_cursorIndexOfPathstring);
                }
                final String _tmpTuid;
                if (_cursor.isNull(_cursorIndexOfTuid)) {
                    _tmpTuid = null;
                } else {
                    _tmpTuid = _cursor.getString(_cursorIndexOfTuid);
                }
                final String _tmpChip;
                if (_cursor.isNull(_cursorIndexOfChip)) {
                    _tmpChip = null;
                } else {
                    _tmpChip = _cursor.getString(_cursorIndexOfChip);
                }
                final String _tmpTransferType;
                if (_cursor.isNull(_cursorIndexOfTransferType)) {
                    _tmpTransferType = null;
                } else {
                    _tmpTransferType = _cursor.getString(_cursorIndexOfTransferType);
                }
                final boolean _tmpIsUploaded;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsUploaded);
                _tmpIsUploaded = _tmp_1 != 0;
                final String _tmpSetCookie;
                if (_cursor.isNull(_cursorIndexOfSetCookie)) {
                    _tmpSetCookie = null;
                } else {
                    _tmpSetCookie = _cursor.getString(_cursorIndexOfSetCookie);
                }
                final int _tmpChunkCount = _cursor.getInt(_cursorIndexOfChunkCount);
                final String _tmpChunkList;
                if (_cursor.isNull(_cursorIndexOfChunkList)) {
                    _tmpChunkList = null;
                } else {
                    _tmpChunkList = _cursor.getString(_cursorIndexOfChunkList);
                }
                // Uses the same Converters instance as the insert binder, so the rebuilt chunk
                // list matches what was written.
                final ArrayList<String> _tmpCategories = converters.toCategories(_tmpChunkList);
                // The same 26-argument constructor as in getAllUploads, with id applied separately
                // on the next line.
                _item = new UploadFileModel(_tmpFileId, _tmpDownloadId, _tmpFilePath, _tmpUploadPath, _tmpFileName, _tmpFileSize, _tmpRestFileSize, _tmpStartChunk, _tmpEndChunk, _tmpFileProgress, _tmpFileStatus, _tmpIsFileRequested, _tmpIsNetworkFailed, _tmpOnpstid, _tmpObj, _tmpHmac, _tmpPhysicalid, _tmpSessionid, _tmpPathstring, _tmpTuid, _tmpChip, _tmpTransferType, _tmpIsUploaded, _tmpSetCookie, _tmpChunkCount, _tmpCategories);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before _statement.release() is called. Both run even if building a
            // model throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countByQuery(SupportSQLiteQuery query) {
        this.database.assertNotSuspendingTransaction();
        // The query object stays with the caller; only the cursor opened here is closed in
        // finally.
        final Cursor _cursor = DBUtil.query(this.database, query, false, null);
        try {
            int _result = 0;
            if(_cursor.moveToFirst()) {
                // Only column 0 of the first row is read, and any further columns or rows are
                // ignored.
                _result = _cursor.getInt(0);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

}
