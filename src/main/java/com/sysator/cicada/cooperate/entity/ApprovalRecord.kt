package com.sysator.cicada.cooperate.entity

import com.sysator.cicada.bean.MemberBean

/**
 * One node of an approval: the node's members (userList) and the member who handled it
 * (approvalUsers).
 */
class ApprovalRecord {
    var stage: Int? = null
    var result: Int? = null
    var userList: ArrayList<MemberBean>? = null
    var approvalUsers: MemberBean? = null
    var remark: String? = null
    var updateDate: String? = null
}
