/*
 * Stores upload records in the "upload" table and reads them back as FileBean objects. save
 * inserts or replaces a row, load returns the newest row that matches a path, user, project and
 * folder, and loadAll lists one user's OCR rows. OCR files are marked on write by storing the
 * suffix "icon_ocr" in place of icon "3000", and loadAll turns that back into "3000". count and
 * changeStateToError work on upload_state values. Each getInstance call builds a new instance,
 * which opens its own writable database through SQLiteHelper.
 */
package com.sysator.cicada.tools.ocr.upload.history

import android.content.ContentValues
import android.content.Context

import com.sysator.cicada.CicadaApp
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.SQLiteHelper

/**
 * The constructor is private, so instances come only from getInstance.
 */
class UploadSQLite private constructor(context: Context) {

    private val DB = SQLiteHelper(context).writableDatabase

    fun save(fileBean: FileBean, userId : String) {
        val values = ContentValues()
        values.put("path", fileBean.path)
        values.put("user_id", userId)
        values.put("case_id", fileBean.projectId)
        values.put("folder_id", fileBean.uploadInfo.targetId)
        values.put("progress", fileBean.uploadInfo.progress)
        values.put("object_key", fileBean.uploadInfo.objectKey)
        values.put("task_id",fileBean.id)
        values.put("file_name",fileBean.name )
        values.put("file_size", fileBean.size)
        values.put("upload_state", fileBean.uploadInfo.state)
        // OCR files (icon "3000") are stored with the "icon_ocr" suffix
        values.put("suffix", if(fileBean.icon == "3000")"icon_ocr" else fileBean.icon)
        values.put("callback_url", fileBean.uploadInfo.callbackUrl)
        values.put("callback_body",fileBean.uploadInfo.callbackBody)
        values.put("upload_time", fileBean.uploadInfo.uploadTime)
        // replace is an INSERT OR REPLACE: a row that clashes with an existing one on a unique key
        // is deleted first, otherwise a new row is added.
        DB.replace("upload", null, values)
    }

    fun load(path: String,userId: String,projectId : String,folderId : String): FileBean? {
        // Logs a fixed text, not the query arguments.
        LogUtils.e(TAG, "select value from upload where path = ?")

        // The getString and getInt indexes below follow this projection order, so both must change
        // together. Sorting by upload_time DESC puts the newest matching row first.
        val cursor = DB.query(TABLE_NAME, arrayOf("path","file_name","file_size","upload_state","suffix","object_key","case_id","folder_id","progress","callback_url","callback_body","upload_time"),"path=? and user_id=? and case_id=? and folder_id=?", arrayOf(path,userId,projectId,folderId),null,null, "upload_time DESC")

        var fileBean : FileBean? = null

        // Only the first row is read; an empty result leaves fileBean null. task_id is not in this
        // projection, so the bean's id is not set here.
        if(cursor.count > 0 && cursor.moveToNext()){
            val path = cursor.getString(0)
            val name = cursor.getString(1)
            val size = cursor.getString(2)
            // The suffix is used as the icon exactly as stored; unlike loadAll, "icon_ocr" is not
            // changed back to "3000" here.
            val model = cursor.getString(4)
            val projectId = cursor.getString(6)

            val state = cursor.getInt(3)

            val objectKey = cursor.getString(5)

            val folderId = cursor.getString(7)

            val progress = cursor.getInt(8)

            val callbackUrl = cursor.getString(9)

            val callbackBody = cursor.getString(10)

            val uploadTime = cursor.getString(11)


            fileBean = FileBean(path = path,
                name = name,
                size = size,
                icon = model,
                projectId = projectId,
                uploadInfo = FileBean.UploadInfo(uploadTime = uploadTime,
                    objectKey = objectKey,
                    targetId = folderId,
                    progress = progress,
                    state = state,
                    callbackUrl = callbackUrl,
                    callbackBody = callbackBody))
        }
        // The cursor is closed on both paths, found and not found, before returning.
        cursor.close()

        return fileBean
    }

    internal fun loadAll(userId : String): ArrayList<FileBean> {

        val fileBeens : ArrayList<FileBean>

        // Only rows with suffix "icon_ocr" match, so the list holds OCR uploads only. They are
        // ordered newest first, with ties broken by the higher upload_state.
        val cursor = DB.query(TABLE_NAME, arrayOf("path","file_name","file_size","upload_state","suffix","object_key","case_id","folder_id","progress","callback_url","callback_body","upload_time","task_id"), "user_id=? and suffix=?", arrayOf(userId,"icon_ocr"),null,null,"upload_time DESC, upload_state DESC")

        val count = cursor.count

        fileBeens  = ArrayList(count)

        while (cursor.moveToNext()){
            // Index 12 is task_id, the extra column this projection adds after the twelve that
            // load also uses.
            val id = cursor.getString(12)

            val path = cursor.getString(0)
            val name = cursor.getString(1)
            val size = cursor.getString(2)
            var model = cursor.getString(4)
            // Because the query filters on suffix "icon_ocr", this branch runs for every row. For
            // example, a file saved with icon "3000" comes back with icon "3000".
            if(model == "icon_ocr"){
                model = "3000"
            }
            val projectId = cursor.getString(6)

            val state = cursor.getInt(3)

            val objectKey = cursor.getString(5)

            val folderId = cursor.getString(7)

            val progress = cursor.getInt(8)

            val callbackUrl = cursor.getString(9)

            val callbackBody = cursor.getString(10)

            val uploadTime = cursor.getString(11)


            val fileBean = FileBean(id = id,
                path = path,
                name = name,
                size = size,
                icon = model,
                projectId = projectId,
                uploadInfo = FileBean.UploadInfo(uploadTime = uploadTime,
                    objectKey = objectKey,
                    targetId = folderId,
                    progress = progress,
                    state = state,
                    callbackUrl = callbackUrl,
                    callbackBody = callbackBody))

            fileBeens.add(fileBean)
        }
        cursor.close()
        return fileBeens
    }

    /**
     * Returns the number of rows deleted, which is zero when no row has this object key.
     */
    fun delete(objectKey: String) = DB.delete(TABLE_NAME, "object_key=?", arrayOf(objectKey))

    /**
     * True only when at least one row was removed.
     */
    fun deletOcr(objectKey: String) = delete(objectKey) > 0

    fun count(): Int {
        val provider = SessionProvider.get()
        // Counts the session user's rows whose upload_state is neither 3 nor 2.
        val st = DB.query(TABLE_NAME, null, "user_id=? and upload_state!=? and upload_state!=?",
            arrayOf(provider.userId, "3", "2"), null, null, null)
        val count = st.count
        st.close()
        return count
    }
    fun changeStateToError(){
        val values = ContentValues()
        values.put("upload_state",3)
        // Sets state 3 on every OCR row in state 5 or 6, for all users, because there is no
        // user_id filter.
        DB.update(TABLE_NAME, values,"(upload_state=? or upload_state=?) and suffix=?", arrayOf("6","5","icon_ocr"))
    }

    companion object {
        private val TAG = UploadSQLite::class.java.simpleName
        private const val TABLE_NAME = "upload"
        /**
         * A new UploadSQLite, with a new SQLiteHelper and database handle, is created on every
         * call; UploadListModule keeps the one it gets in a field.
         */
        fun getInstance(): UploadSQLite {
            val context = CicadaApp.getMyApplicationContext()
            return UploadSQLite(context)
        }
    }

}
