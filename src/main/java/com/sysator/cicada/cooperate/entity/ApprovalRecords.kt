/*
 * Describes one approval stage with its node members, handler and outcome, and derives a label and
 * colour resource from stage and result, where stage 0 is the initiation step and overrides any
 * result. The secondary constructor takes its arguments in another order, putting userList into
 * approvalUsers and the single handler into approveUser.
 */
package com.sysator.cicada.cooperate.entity

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.R
import com.sysator.cicada.bean.MemberBean

data class ApprovalRecords(
        var result: Int? = null,
        var stage: Int? = null,
        var updateDate: String? = null,
        @SerializedName("userList")
        var approvalUsers: ArrayList<MemberBean>? = null,
        var approveUser: MemberBean? = null,
        var remark: String? = null){

        /** From an ApprovalRecord: its userList is the node's members, approvalUsers the handler. */
        constructor(userList: ArrayList<MemberBean>?, approvalUsers: MemberBean?, result: Int?, stage: Int?,
                    updateDate: String?, remark: String?) : this(result, stage, updateDate, userList, approvalUsers, remark)

        val statusName: String @JvmName("statusNameProp") get() = getStatusName()
        fun getStatusName(): String {
                if (stage == 0) {
                        return "发起审批"
                }
                return when (result) {
                        0 -> "已失效"
                        1 -> "待审批"
                        2 -> "已通过"
                        3 -> "已驳回"
                        else -> ""
                }
        }

        val statusColor: Int @JvmName("statusColorProp") get() = getStatusColor()
        fun getStatusColor(): Int {
                if (stage == 0) {
                        return R.color.color00000000
                }
                // Result 1, null and any unlisted code all get the blue colour; only 0, 2 and 3
                // have their own.
                return when (result) {
                        0 -> R.color.color00000000
                        2 -> R.color.cooperate_color_safe
                        3 -> R.color.cooperate_color_serious
                        else -> R.color.cooperate_color_fachan_blue
                }
        }

}
