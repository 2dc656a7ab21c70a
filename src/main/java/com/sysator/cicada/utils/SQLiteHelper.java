/*
 * Opens the app database at schema version 2, creating a response cache table keyed by string and
 * an upload table keyed by object_key. ResponseSQLite reads TABLE_NAME_RESPONSE through package
 * access, and createTableUpload and dropTable are shared by the creation and upgrade paths.
 */
package com.sysator.cicada.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "db_cicada";
    private static final String TABLE_NAME_UPLOAD = "upload";
    /**
     * Package-private so ResponseSQLite in the same package can build queries against this table.
     */
    static final String TABLE_NAME_RESPONSE = "response_cache";

    public SQLiteHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade with the old and new
        // versions the next time the database is opened.
        super(context, DATABASE_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file does not exist yet, so both tables are built here
        // directly rather than through onUpgrade.
        sqLiteDatabase.execSQL("create table " + TABLE_NAME_RESPONSE + "(key varchar PRIMARY KEY,value varchar)");
        createTableUpload(sqLiteDatabase, TABLE_NAME_UPLOAD);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades and same-version calls leave the schema unchanged.
        if (newVersion <= oldVersion) {
            return;
        }
        switch (oldVersion) {
            // Upgrading from version 1 adds the upload table; the "if not exists" clause keeps
            // this harmless if the table is already there.
            case 1:
                createTableUpload(db, TABLE_NAME_UPLOAD);
                break;
            case 2:
                dropTable(db, TABLE_NAME_UPLOAD);
                createTableUpload(db, TABLE_NAME_UPLOAD);
                break;
            default:

        }
    }

    private void addColumnId(SQLiteDatabase sqLiteDatabase, String tabName) {
        sqLiteDatabase.beginTransaction();
        String oldTable = "temp_table";
        String alterSql = "ALTER TABLE " + tabName + " RENAME TO " + oldTable;
        sqLiteDatabase.execSQL(alterSql);
        createTableUpload(sqLiteDatabase, tabName);
        importData(sqLiteDatabase);
        dropTable(sqLiteDatabase, oldTable);
        sqLiteDatabase.endTransaction();
    }

    private void createTableUpload(SQLiteDatabase sqLiteDatabase, String tabName) {
        // "if not exists" lets this run against a database that already has the table without an
        // error, but it does not alter an existing table's columns.
        String sql = "create table if not exists " + tabName + "(" +
                "object_key varchar PRIMARY KEY," +
                "user_id varchar," +
                "case_id varchar," +
                "folder_id varchar," +
                "progress integer," +
                "path varchar," +
                "upload_time varchar," +
                "file_name varchar," +
                "file_size varchar," +
                "upload_state integer," +
                "suffix varchar," +
                "callback_url varchar," +
                "task_id varchar," +
                "callback_body varchar)";
        sqLiteDatabase.execSQL(sql);
    }

    private void importData(SQLiteDatabase sqLiteDatabase) {
        String sql = "INSERT INTO " + TABLE_NAME_UPLOAD + "(" +
                "object_key, " +
                "user_id, " +
                "case_id, " +
                "folder_id, " +
                "progress, " +
                "path, " +
                "upload_time, " +
                "file_name, " +
                "file_size, " +
                "upload_state, " +
                "suffix, " +
                "callback_url, " +
                "task_id, " +
                "callback_body)" +
                " SELECT " +
                "object_key, " +
                "user_id, " +
                "case_id, " +
                "folder_id, " +
                "progress, " +
                "path, " +
                "upload_time, " +
                "file_name, " +
                "file_size, " +
                "upload_state, " +
                "suffix, " +
                "callback_url, " +
                "object_key, " +
                "callback_body" +
                " FROM temp_table";
        sqLiteDatabase.execSQL(sql);
    }

    private void dropTable(SQLiteDatabase sqLiteDatabase, String tabName) {
        // IF EXISTS keeps the drop from failing when the table is absent.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + tabName);
    }
}
