/*
 * Reports an upload state change, with progress defaulting to 0 and an optional OptionFile.
 */
package com.sysator.cicada.cooperate.entity

data class FileUploadChangeEvent(
    val state: UploadStatus,
    val progress: Int = 0,
    val jobInfo: OptionFile? = null
) {
    enum class UploadStatus {
        START, PROGRESS, SUCCESS, COMPLETE, FAIL, CANCEL,SHOW_PROGRESS,HIDE_PROGRESS
    }
}
