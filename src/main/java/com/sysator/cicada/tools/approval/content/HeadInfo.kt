/*
 * Gson model of one approver in an approval chain. Fields missing from the JSON keep the defaults
 * set here.
 */
package com.sysator.cicada.tools.approval.content

import com.google.gson.annotations.SerializedName

class HeadInfo {
    @SerializedName("user_id")
    val userId: String = ""
    @SerializedName("user_name")
    val username: String = ""
    @SerializedName("head_image")
    val avatar: String = ""
    @SerializedName("head_color")
    val colorFlag: Int = 5
    @SerializedName("type")
    var sourceType: Int = 1
    @SerializedName("approve_type")
    var type: Int = 1
    @SerializedName("approve_name")
    val typeName: String = ""
    @SerializedName("is_last")
    private var last: Int = 0
    @SerializedName("user_operation")
    val operation: Int = 1
    @SerializedName("approve_status")
    val state: Int = 1
    @SerializedName("deal_time")
    var time: String? = ""
        get() = field ?: ""

    /**
     * is_last is an integer flag, and only the value 1 counts as last.
     */
    fun isLast(): Boolean {
        return last == 1
    }
}
