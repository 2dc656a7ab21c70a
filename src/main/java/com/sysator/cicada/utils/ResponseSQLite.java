/*
 * Caches response strings in SQLite under keys built from any number of parts, through a lazily
 * created single instance that holds one writable database. save and get must be given the same
 * parts in the same order to reach the same row.
 */
package com.sysator.cicada.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sysator.cicada.CicadaApp;

public class ResponseSQLite {
    private static final String TAG = "ResponseSQLite";

    private SQLiteDatabase DB;

    private ResponseSQLite(Context context) {
        DB = new SQLiteHelper(context).getWritableDatabase();
    }

    private static ResponseSQLite helper;

    /**
     * Not synchronized; the first call opens the database, which creates or upgrades it through
     * SQLiteHelper.
     */
    public static ResponseSQLite getInstance() {
        if (helper == null) {
            helper = new ResponseSQLite(CicadaApp.getMyApplicationContext());
        }
        return helper;
    }

    public void save(String value, String... uniqueString) {
        ContentValues values = new ContentValues();
        String key = createKey(uniqueString);
        values.put("key", key);
        values.put("value", value);
        // replace overwrites any row with the same primary key, so saving twice under one key
        // keeps only the latest value.
        DB.replace(SQLiteHelper.TABLE_NAME_RESPONSE, null, values);
    }

    public String get(String... uniqueString) {
        String sql = "select value from " + SQLiteHelper.TABLE_NAME_RESPONSE + " where key = ?";
        LogUtils.e(TAG, sql);
        Cursor cursor = DB.rawQuery(sql, new String[]{createKey(uniqueString)});
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            String result = cursor.getString(0);
            cursor.close();
            return result;
        }
        cursor.close();
        return null;
    }

    /**
     * Joins the parts with a trailing dash, e.g. ("user", "7") gives "user-7-"; null or no parts
     * give an empty key.
     */
    private String createKey(String... uniqueString) {
        String keyString = "";
        if (uniqueString == null || uniqueString.length == 0) {
            return keyString;
        }
        StringBuilder keyStringBuilder = new StringBuilder();
        for (String unique : uniqueString) {
            keyStringBuilder.append(unique).append("-");
        }
        keyString = keyStringBuilder.toString();
        return keyString;
    }

}
