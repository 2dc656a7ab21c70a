/*
 * Models one approver decoded by Gson under the serialized names, and turns it on demand into a
 * MemberBean.
 */
package com.sysator.cicada.tools.approval

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean

data class ApproveUserBean(
    @SerializedName("user_id")
    val userId: String? = "",
    @SerializedName("user_name")
    val username: String,
    @SerializedName("head_image")
    val avatar: String,
    @SerializedName("date")
    val time: String? = null,
    @SerializedName("remark")
    val description: String? = null,
    @SerializedName("phone")
    val phone: String? = null,
    @SerializedName("workforce")
    val workforce: Boolean,
    @SerializedName("head_color")
    val colorFlag: Int = 5
) {
    /**
     * Builds a new MemberBean on every read; a null userId becomes an empty string.
     */
    val member: MemberBean
        get() = MemberBean(userId ?: "", username, avatar, colorFlag = colorFlag)
}
