/*
 * One upload row in file_upload_name; an id left at 0 is replaced by Room's generated key on
 * insert.
 */
package com.sysator.cicada.cooperate.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "file_upload_name")
data class FileUploadRecord(
        @PrimaryKey(autoGenerate = true) var id: Long = 0,
        val fileName: String,
        val fileExtend: String,
        val uploadTime: String,
        val uploadUserId: String,
        val isSuccess: Boolean,
        val projectId: String,
        val fileSize: String
)
