/*
 * Approval operation for Gson; id maps to the JSON key event_id, and serialNum maps to serial_num.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

data class ApproveOperation(
    val remark: String? = null,

    @SerializedName("event_id")
    val id: String?,
    @SerializedName("operation")
    val operation: Int,
    @SerializedName("serial_num")
    val serialNum: String? = null
)
