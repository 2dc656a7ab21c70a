/*
 * Gson record of one handling step in an approval. getMember turns the raw user fields into a
 * MemberBean for display.
 */
package com.sysator.cicada.tools.approval.content

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.tools.approval.finance.FinanceFileBean

data class HandleRecordInfo(
        val status: String? = null,
        private val user_id: String? = null,
        private val user_name: String? = null,
        private val user_head_color: String? = null,
        private val user_head_image: String? = null,
        @SerializedName("file_list")
        var fileList: ArrayList<FinanceFileBean> = arrayListOf(),
        @SerializedName("handle_time")
        val handleTime: String? = null,
        val remark: String? = null
) {
    /**
     * With a user_id, the member uses that id, the image and user_name, or the finance or
     * administration label that isFinance selects when the name is null. A non-numeric or null
     * color gives 0, so "abc" yields headColorFlag 0. Without an id, both id and name become that
     * label and the color flag is 5.
     */
    fun getMember(isFinance: Boolean): MemberBean {
        return if (user_id.isNullOrEmpty().not()) {
            MemberBean(
                    user_id!!,
                    user_name ?: if (isFinance) "财务" else "行政",
                    user_head_image,
                    headColorFlag = user_head_color?.toIntOrNull() ?: 0
            )
        } else {
            MemberBean(
                    if (isFinance) "财务" else "行政",
                    if (isFinance) "财务" else "行政",
                    headColorFlag = 5
            )
        }
    }
}
