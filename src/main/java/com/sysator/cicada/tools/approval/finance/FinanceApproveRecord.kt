/*
 * Holds one Gson-mapped step in an approval history. It derives a fixed display label from type,
 * handle and the approver's user id.
 */
package com.sysator.cicada.tools.approval.finance

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.tools.approval.ApproveUserBean

class FinanceApproveRecord {
    var type: Int? = null
    var handle: Int? = null

    @SerializedName("approve_user")
    var approveUsers: ApproveUserBean? = null

    @SerializedName("users")
    var users: List<MemberBean>? = null
        /**
         * Only deserialization sets users, so other code can read the list but not replace it.
         */
        private set

    var date: String? = null
    var remark: String? = null

    /**
     * The checks run in order, and the first match wins. Type 0 comes first. For type 1, an
     * approver userId of "-1" wins over any handle, then handle values 1, 2 and 3 are checked.
     * Type 2 comes last. For example, type 1 with handle 2 and userId "-1" returns the "-1" label,
     * not the handle-2 label. A null type, or type 1 with any other handle, returns an empty
     * string.
     */
    val processStateName: String get() {
        type?.let {
            if (type == 0) {
                return "发起审批"
            }
        }
        if (approveUsers?.userId == "-1" && type == 1) {
            return "无需审批"
        }
        if (type == 1 && handle == 1) {
            return "处理中"
        }
        if (type == 1 && handle == 2) {
            return "已通过"
        }
        if (type == 1 && handle == 3) {
            return "已驳回"
        }
        if (type == 2) {
            return "待处理"
        }
        return ""
    }
}
