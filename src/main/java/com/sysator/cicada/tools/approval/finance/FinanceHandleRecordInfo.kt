/*
 * Holds one handling record that Gson fills from JSON, with file_list and handle_time mapped to
 * camelCase properties. It turns the record into display data: getMember builds the member to show
 * and getFinanceState picks a label from status and a type code.
 */
package com.sysator.cicada.tools.approval.finance

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean

import java.util.ArrayList

data class FinanceHandleRecordInfo(
    var status: Int? = null,
    var user_id: String? = null,
    var user_name: String? = null,
    var user_head_color: String? = null,
    var user_head_image: String? = null,
    @SerializedName("file_list")
    var fileList: ArrayList<FinanceFileBean> = arrayListOf(),
    @SerializedName("handle_time")
    var handleTime: String? = null,
    var remark: String? = null,
) {
    /**
     * With a user_id, the member comes from the record's own fields; a null name falls back to the
     * label chosen by isFinance. A non-numeric color gives 0 ("12" gives 12, "abc" gives 0).
     * Without a user_id, a fixed member is returned whose id and name are both that label and
     * whose color is 5.
     */
    fun getMember(isFinance: Boolean): MemberBean {
        return if (user_id != null) {
            MemberBean(
                id = user_id.toString(),
                name = user_name ?: if (isFinance) "财务" else "行政",
                avatar = user_head_image,
                color = user_head_color?.toIntOrNull() ?: 0,
            )
        } else {
            if (isFinance) {
                MemberBean(id = "财务", name = "财务", avatar = null, color = 5)
            } else {
                MemberBean(id = "行政", name = "行政", avatar = null, color = 5)
            }
        }
    }

    /**
     * Statuses 1 and 2 map types 4 to 8 to their own labels, and status 3 ignores type. Statuses 5
     * and 6 label only type 6, and every other pair, including a null status, yields "".
     */
    fun getFinanceState(type: Int): String {
        return when (status) {
            1 -> {
                when (type) {
                    4 -> "待盖章"
                    5 -> "待确认"
                    6 -> "待开票"
                    7 -> "待收款"
                    8 -> "待批准"
                    else -> ""
                }
            }

            2 -> {
                when (type) {
                    4 -> "已盖章"
                    5 -> "已确认"
                    6 -> "已开票"
                    7 -> "已收款"
                    8 -> "已批准"
                    else -> ""
                }
            }

            3 -> {
                "已驳回"
            }

            5 -> {
                if (type == 6)
                    "已作废"
                else ""
            }

            6 -> {
                if (type == 6)
                    "已领取"
                else ""
            }


            else -> ""
        }
    }
}
