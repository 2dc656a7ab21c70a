/*
 * Task log entry with a user and a display time trimmed from operateTime.
 */
package com.sysator.cicada.cooperate.entity

data class TaskRecord(
    var content:String?=null,
    var operateTime:String?=null,
    var logId:String?=null,
    var remark:String?=null,
    var user: TaskUser? = null
){

    val formatTime: String @JvmName("formatTimeProp") get() = getFormatTime()
    fun getFormatTime(): String {
        // A 19-character value keeps its first 16 characters, and any other length or null gives
        // an empty string.
        return if (operateTime?.length==19) {operateTime?.substring(0,16)?:"" }else{""}
    }
}
