/*
 * Page of approval records with the total and the caller's pending and submitted counts.
 */
package com.sysator.cicada.cooperate.entity

class ApprovalRecordsResponse {
    var total: Int = 0
    var my_pending_approve_count: Int? = 0 // 我的待审批
    var my_create_approve_count: Int? = 0 // 我的提交
    var records: ArrayList<ApprovalRecordV2> = ArrayList()

}
