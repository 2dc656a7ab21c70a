/*
 * Maps each approval state to a numeric code from 1 to 9 and a display label; DENIED and REJECT
 * share one label.
 */
package com.sysator.cicada.cooperate.entity

enum class FinanceApprovalStatus(val status: Int, val statusName: String) {
    WAIT(1, "待审批"),
    GRANTED(2, "已通过"),
    DENIED(3, "已驳回"),
    RECALL(4, "已撤回"),
    WAIT_CONFIRM(5, "待确认"),
    CONFIRM(6, "已确认"),
    REJECT(7, "已驳回"),
    RECEIVED(8, "已领取"),
    DEPRECATED(9, "已作废")
}
