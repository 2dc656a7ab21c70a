/*
 * Reads and writes file upload records in the file_upload_name table through the given
 * RoomDatabase. The constructor prepares one insertion adapter that maps a FileUploadRecord onto
 * the eight placeholders of an INSERT statement. insertUploadRecord runs that adapter inside a
 * transaction. loadAllRecordByUser runs a pooled query filtered by user and project and turns each
 * cursor row back into a FileUploadRecord.
 */
package com.sysator.cicada.cooperate.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class FileUploadDao_Impl implements FileUploadDao {
  private final RoomDatabase __db;

  /**
   * Reused for every insert, so the SQL from createQuery only has to be compiled once per adapter.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFileUploadRecord;

  public FileUploadDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileUploadRecord = new EntityInsertionAdapter<FileUploadRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next autoincrement id: a
        // record with id 0 gets a new row id, while a record with id 7 keeps 7, and OR ABORT makes
        // the insert fail if row 7 already exists.
        return "INSERT OR ABORT INTO `file_upload_name`(`id`,`fileName`,`fileExtend`,`uploadTime`,`uploadUserId`,`isSuccess`,`projectId`,`fileSize`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileUploadRecord value) {
        stmt.bindLong(1, value.getId());
        // A null string is bound as SQL NULL, and because the column is NOT NULL the insert then
        // fails with a constraint error.
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        if (value.getFileExtend() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileExtend());
        }
        if (value.getUploadTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUploadTime());
        }
        if (value.getUploadUserId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUploadUserId());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0; the read path turns any nonzero value back into true.
        _tmp = value.isSuccess() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getProjectId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getProjectId());
        }
        if (value.getFileSize() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFileSize());
        }
      }
    };
  }

  @Override
  public void insertUploadRecord(FileUploadRecord uploadRecord) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileUploadRecord.insert(uploadRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FileUploadRecord> loadAllRecordByUser(String userId, String projectId) {
    // Ordering by id descending lists the most recently inserted records first.
    final String _sql = "select * from file_upload_name where uploadUserId = ? and projectId = ? order by id desc";
    // The statement comes from a shared pool with two argument slots and is returned to the pool
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument is bound as NULL, and "= NULL" never matches in SQL, so a null userId or
    // projectId yields an empty list.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop, and the lookup throws if the
      // table lacks a column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("fileName");
      final int _cursorIndexOfFileExtend = _cursor.getColumnIndexOrThrow("fileExtend");
      final int _cursorIndexOfUploadTime = _cursor.getColumnIndexOrThrow("uploadTime");
      final int _cursorIndexOfUploadUserId = _cursor.getColumnIndexOrThrow("uploadUserId");
      final int _cursorIndexOfIsSuccess = _cursor.getColumnIndexOrThrow("isSuccess");
      final int _cursorIndexOfProjectId = _cursor.getColumnIndexOrThrow("projectId");
      final int _cursorIndexOfFileSize = _cursor.getColumnIndexOrThrow("fileSize");
      // The list is sized from the row count up front; when no rows match it stays empty and is
      // returned as is.
      final List<FileUploadRecord> _result = new ArrayList<FileUploadRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileUploadRecord _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        final String _tmpFileExtend;
        _tmpFileExtend = _cursor.getString(_cursorIndexOfFileExtend);
        final String _tmpUploadTime;
        _tmpUploadTime = _cursor.getString(_cursorIndexOfUploadTime);
        final String _tmpUploadUserId;
        _tmpUploadUserId = _cursor.getString(_cursorIndexOfUploadUserId);
        final boolean _tmpIsSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        _tmpIsSuccess = _tmp != 0;
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpFileSize;
        _tmpFileSize = _cursor.getString(_cursorIndexOfFileSize);
        _item = new FileUploadRecord(_tmpId,_tmpFileName,_tmpFileExtend,_tmpUploadTime,_tmpUploadUserId,_tmpIsSuccess,_tmpProjectId,_tmpFileSize);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
