/*
 * Room access to file_upload_name: insert a record, or list one user's records in one project,
 * newest id first.
 */
package com.sysator.cicada.cooperate.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface FileUploadDao {

    @Insert
    fun insertUploadRecord(record: FileUploadRecord)

    @Query("SELECT * FROM file_upload_name WHERE uploadUserId=:userId AND projectId=:projectId ORDER BY id DESC")
    fun loadAllRecordByUser(userId: String, projectId: String) : List<FileUploadRecord>

}
