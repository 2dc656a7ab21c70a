/*
 * Upload records persist in the SQLite table upload, one row per file with its user, case, folder,
 * progress, state, object key and callback data. save writes a FileBean with replace, load and
 * loadAll map rows back into FileBeans, and delete, count and changeStateToError act on rows by
 * key or state. loadAll, count and changeStateToError exclude rows whose suffix is icon_ocr, fully
 * or in part. Every getInstance call builds a new object that opens its own writable database from
 * the application context.
 */
package com.sysator.cicada.lawcase.file.upload.list

import android.content.ContentValues
import android.content.Context

import android.database.sqlite.SQLiteDatabase

import com.sysator.cicada.CicadaApp
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.upload.task.UploadService
import com.sysator.cicada.utils.SQLiteHelper

class UploadSQLite private constructor(context: Context) {
    /**
     * The database is opened writable when the object is constructed, so a failure to open
     * surfaces from getInstance.
     */
    private val DB: SQLiteDatabase = SQLiteHelper(context).writableDatabase

    fun save(fileBean: FileBean, userId: String) {
        val values = ContentValues()
        values.put("path", fileBean.path)
        values.put("user_id", userId)
        values.put("case_id", fileBean.projectId)
        values.put("folder_id", fileBean.uploadInfo.targetId)
        values.put("progress", fileBean.uploadInfo.progress)
        values.put("object_key", fileBean.uploadInfo.objectKey)
        values.put("task_id", fileBean.id)
        values.put("file_name", fileBean.name)
        values.put("file_size", fileBean.size)
        values.put("upload_state", fileBean.uploadInfo.state)
        values.put("suffix", fileBean.icon)
        values.put("callback_url", fileBean.uploadInfo.callbackUrl)
        values.put("callback_body", fileBean.uploadInfo.callbackBody)
        values.put("upload_time", fileBean.uploadInfo.uploadTime)
        // replace is SQLite INSERT OR REPLACE. A row that hits a unique or primary key constraint
        // is deleted and this one inserted; without such a constraint, every save adds a row.
        DB.replace(TABLE_NAME, null, values)
    }

    /**
     * Returns null when no row matches all four of path, user, case and folder.
     */
    fun load(path: String, userId: String, projectId: String, folderId: String): FileBean? {
        var file: FileBean? = null
        val cursor = DB.query(
                TABLE_NAME,
                arrayOf("path", "file_name", "file_size", "upload_state", "suffix", "object_key", "case_id", "folder_id", "progress", "callback_url", "callback_body", "upload_time"),
                "path=? and user_id=? and case_id=? and folder_id=?",
                arrayOf(path, userId, projectId, folderId), null, null,
                "upload_time DESC")
        // only the newest matching row is used
        if (cursor.count > 0 && cursor.moveToNext()) {
            // Indices follow the projection order above; for example, 3 is upload_state and 4 is
            // suffix, which fills icon. uri repeats the path column, and id is not read, so
            // FileBean's default is used.
            file = FileBean(path = cursor.getString(0),
                    name = cursor.getString(1),
                    size = cursor.getString(2),
                    icon = cursor.getString(4),
                    uri = cursor.getString(0),
                    projectId = cursor.getString(6),
                    uploadInfo = FileBean.UploadInfo(
                            state = cursor.getInt(3),
                            objectKey = cursor.getString(5),
                            progress = cursor.getInt(8),
                            targetId = cursor.getString(7),
                            callbackUrl = cursor.getString(9),
                            callbackBody = cursor.getString(10),
                            uploadTime = cursor.getString(11)
                    )
            )
        }
        cursor.close()
        return file
    }

    /**
     * Returns all of the user's rows except icon_ocr ones, newest upload_time first, with ties
     * ordered by higher upload_state. An unknown user gives an empty list.
     */
    internal fun loadAll(userId: String): ArrayList<FileBean> {
        val cursor = DB.query(
                TABLE_NAME,
                arrayOf(
                        "path",
                        "file_name",
                        "file_size",
                        "upload_state",
                        "suffix",
                        "object_key",
                        "case_id",
                        "folder_id",
                        "progress",
                        "callback_url",
                        "callback_body",
                        "upload_time",
                        "task_id"
                ),
                "user_id=? and suffix!=?",
                arrayOf(userId, "icon_ocr"), null, null,
                "upload_time DESC, upload_state DESC")
        // The list is sized from the cursor count, so it does not grow while filling.
        val files = ArrayList<FileBean>(cursor.count)
        while (cursor.moveToNext()) {
            // A null task_id or object_key becomes an empty string here, while load passes
            // object_key through as read.
            files.add(FileBean(
                    id = cursor.getString(12) ?: "",
                    path = cursor.getString(0),
                    name = cursor.getString(1),
                    size = cursor.getString(2),
                    icon = cursor.getString(4),
                    uri = cursor.getString(0),
                    projectId = cursor.getString(6),
                    uploadInfo = FileBean.UploadInfo(
                            state = cursor.getInt(3),
                            objectKey = cursor.getString(5) ?: "",
                            progress = cursor.getInt(8),
                            targetId = cursor.getString(7),
                            callbackUrl = cursor.getString(9),
                            callbackBody = cursor.getString(10),
                            uploadTime = cursor.getString(11)
                    )
            ))
        }
        cursor.close()
        return files
    }

    /**
     * Removes every row with this object key regardless of user; an unmatched key deletes nothing.
     */
    fun delete(objectKey: String) {
        DB.delete(TABLE_NAME, "object_key=?", arrayOf(objectKey))
    }

    /**
     * Counts the session user's rows except finished or failed ones and those with suffix
     * "icon_ocr".
     */
    fun count(): Int {
        // The user is taken from the current session, not passed in.
        val provider = SessionProvider.get()
        // State constants are converted to strings because selection arguments are strings. Only
        // the number of matching rows is used, not their columns.
        val cursor = DB.query(TABLE_NAME, null,
                "user_id=? and upload_state!=? and upload_state!=? and suffix!=?",
                arrayOf(provider.userId, UploadService.STATE_UPLOAD_ERROR.toString(),
                        UploadService.STATE_UPLOAD_COMPLETE.toString(), "icon_ocr"),
                null, null, null)
        val count = cursor.count
        cursor.close()
        return count
    }

    /**
     * Sets upload_state to 3 with no user filter.
     */
    fun changeStateToError() {
        val values = ContentValues()
        values.put("upload_state", 3)
        // AND binds tighter than OR in SQL, so this matches every row in state 6, plus rows in
        // state 5 whose suffix is not icon_ocr.
        DB.update(TABLE_NAME, values, "upload_state=? or upload_state=? and suffix!=?",
                arrayOf(6.toString(),
                        5.toString(), "icon_ocr"))
    }

    /**
     * After close, further queries on this instance fail; other instances opened their own
     * database.
     */
    fun close() {
        DB.close()
    }

    companion object {
        private const val TABLE_NAME = "upload"
        /**
         * A new instance and a new database helper are created on each call; nothing is cached.
         */
        fun getInstance(): UploadSQLite {
            return UploadSQLite(CicadaApp.getMyApplicationContext())
        }
    }
}
