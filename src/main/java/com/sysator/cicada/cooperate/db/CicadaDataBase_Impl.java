/*
 * Room database backing for the file_upload_name table, which holds file upload records.
 * createOpenHelper supplies the schema callbacks Room runs on create, open and migration.
 * createInvalidationTracker watches the same table. clearAllTables empties it, and fileUploadDao
 * hands out one shared FileUploadDao_Impl. Room calls the open-helper delegate on first open: on a
 * fresh database it calls createAllTables and onCreate, and after a migration it calls
 * validateMigration.
 */
package com.sysator.cicada.cooperate.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class CicadaDataBase_Impl extends CicadaDataBase {
  private volatile FileUploadDao _fileUploadDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 3, and Room compares the hash strings passed
    // alongside it with the value kept in room_master_table to tell whether the stored schema
    // still matches this class.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column except the autoincrement id is NOT NULL, which is why inserts elsewhere
        // fail on any null string field.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `file_upload_name` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT NOT NULL, `fileExtend` TEXT NOT NULL, `uploadTime` TEXT NOT NULL, `uploadUserId` TEXT NOT NULL, `isSuccess` INTEGER NOT NULL, `projectId` TEXT NOT NULL, `fileSize` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"a8fe70045257b8977261d9ad7e46f191\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `file_upload_name`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks registered on the database builder and can be null when
        // none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored and the invalidation tracker set up before any user
        // callback runs, so callbacks that query or observe tables see a ready database.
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
        // Builds the expected shape of file_upload_name and compares it with the shape read from
        // the live database; if a migration left any column's name, type, nullability or
        // primary-key position different, opening fails with both shapes in the message.
        final HashMap<String, TableInfo.Column> _columnsFileUploadName = new HashMap<String, TableInfo.Column>(8);
        _columnsFileUploadName.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFileUploadName.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0));
        _columnsFileUploadName.put("fileExtend", new TableInfo.Column("fileExtend", "TEXT", true, 0));
        _columnsFileUploadName.put("uploadTime", new TableInfo.Column("uploadTime", "TEXT", true, 0));
        _columnsFileUploadName.put("uploadUserId", new TableInfo.Column("uploadUserId", "TEXT", true, 0));
        _columnsFileUploadName.put("isSuccess", new TableInfo.Column("isSuccess", "INTEGER", true, 0));
        _columnsFileUploadName.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0));
        _columnsFileUploadName.put("fileSize", new TableInfo.Column("fileSize", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileUploadName = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileUploadName = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileUploadName = new TableInfo("file_upload_name", _columnsFileUploadName, _foreignKeysFileUploadName, _indicesFileUploadName);
        final TableInfo _existingFileUploadName = TableInfo.read(_db, "file_upload_name");
        if (! _infoFileUploadName.equals(_existingFileUploadName)) {
          throw new IllegalStateException("Migration didn't properly handle file_upload_name(com.sysator.cicada.cooperate.db.FileUploadRecord).\n"
                  + " Expected:\n" + _infoFileUploadName + "\n"
                  + " Found:\n" + _existingFileUploadName);
        }
      }
    }, "a8fe70045257b8977261d9ad7e46f191", "154700a629c9718d1af79e7e11341a7b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only file_upload_name is tracked, so observers are told about changes to that table.
    return new InvalidationTracker(this, "file_upload_name");
  }

  @Override
  public void clearAllTables() {
    // This throws when called on the main thread, because the delete and the VACUUM below block on
    // disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `file_upload_name`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, so deleted pages are written back from the
      // WAL. VACUUM is skipped while an outer transaction is still open, because SQLite refuses to
      // vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FileUploadDao fileUploadDao() {
    // Double-checked locking: the volatile field lets the fast path skip the lock once the DAO
    // exists, and the second null check under the lock stops two threads from each building one.
    if (_fileUploadDao != null) {
      return _fileUploadDao;
    } else {
      synchronized(this) {
        if(_fileUploadDao == null) {
          _fileUploadDao = new FileUploadDao_Impl(this);
        }
        return _fileUploadDao;
      }
    }
  }
}
