/*
 * Holds one project finance record and turns its raw approvalStatus code into display data.
 * approvalStatus_2 maps the Int code to a FinanceApprovalStatus. getStatusNameColor and
 * statusNameColor read that mapping. getHeadImageForApprovalStatus and getStatusText instead take
 * a status passed in by the caller. The image and color methods sort statuses into the same three
 * groups: waiting, approved or done, and refused or closed. canRecall looks only at
 * approvalRecords.
 */
package com.sysator.cicada.cooperate.entity

import com.sysator.cicada.R
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment.FinanceType

/**
 * Open, so other entities can extend it; every field starts as null until set.
 */
open class FinanceDetail {

    var projectId: String? = null

    var projectName: String? = null

    var projectSn: String? = null


    var approveProcessId: String? = null

    /**
     * Raw status code with no range check here; read it through approvalStatus_2 rather than
     * directly.
     */
    var approvalStatus: Int? = null
    /**
     * Codes 1 to 9 map in order, and null or any other code falls back to WAIT. For example, 7
     * gives REJECT and 0 gives WAIT.
     */
    val approvalStatus_2: FinanceApprovalStatus
        get() {
            return when (approvalStatus) {
                1 -> FinanceApprovalStatus.WAIT
                2 -> FinanceApprovalStatus.GRANTED
                3 -> FinanceApprovalStatus.DENIED
                4 -> FinanceApprovalStatus.RECALL
                5 -> FinanceApprovalStatus.WAIT_CONFIRM
                6 -> FinanceApprovalStatus.CONFIRM
                7 -> FinanceApprovalStatus.REJECT
                8 -> FinanceApprovalStatus.RECEIVED
                9 -> FinanceApprovalStatus.DEPRECATED


                else -> FinanceApprovalStatus.WAIT
            }
        }

    /**
     * 备注
     */
    var remark: String? = null

    /**
     * 审核记录列表
     */
    var approvalRecords: ArrayList<ApprovalRecords>? = null

    /**
     * 执行记录列表
     */
    var executeRecords: ArrayList<ExecuteRecord>? = null

    /**
     * 附件列表
     */
    var files: ArrayList<OptionFile>? = null

    /**
     * True only when approvalRecords is non-null and no record has result 2. A null list gives
     * false. An empty list gives true, because all() holds when there are no elements.
     */
    fun canRecall(): Boolean {
        return approvalRecords?.all { it.result != 2 } ?: false
    }

    /**
     * Uses the status argument, not this record's own approvalStatus. The when has no else branch,
     * so any new FinanceApprovalStatus constant needs a branch here or this stops compiling.
     */
    fun getHeadImageForApprovalStatus(
        status: FinanceApprovalStatus,
    ): Int {
        return when (status) {
            FinanceApprovalStatus.WAIT, FinanceApprovalStatus.WAIT_CONFIRM -> {
                R.mipmap.img_finance_status_wait_approval
            }
            FinanceApprovalStatus.GRANTED, FinanceApprovalStatus.CONFIRM, FinanceApprovalStatus.RECEIVED -> {
                R.mipmap.img_approval_status_agree
            }
            FinanceApprovalStatus.DENIED, FinanceApprovalStatus.RECALL, FinanceApprovalStatus.REJECT, FinanceApprovalStatus.DEPRECATED -> {
                R.mipmap.img_approval_status_reject
            }
        }
    }

    /**
     * 审核状态字体颜色
     */
    val statusNameColor: Int @JvmName("statusNameColorProp") get() = getStatusNameColor()
    /**
     * statusNameColor just calls this. Its getter is given a JvmName because its default JVM name
     * would clash with this method's. The grouping matches getHeadImageForApprovalStatus; for
     * example, code 8 gives RECEIVED and the safe color.
     */
    fun getStatusNameColor(): Int {
        return when (this.approvalStatus_2) {
            FinanceApprovalStatus.WAIT, FinanceApprovalStatus.WAIT_CONFIRM -> {
                R.color.cooperate_color_fachan_blue
            }
            FinanceApprovalStatus.GRANTED, FinanceApprovalStatus.CONFIRM, FinanceApprovalStatus.RECEIVED -> {
                R.color.cooperate_color_safe
            }
            FinanceApprovalStatus.DENIED, FinanceApprovalStatus.RECALL, FinanceApprovalStatus.REJECT, FinanceApprovalStatus.DEPRECATED -> {
                R.color.cooperate_color_serious
            }
        }
    }

    /**
     * The text depends on both status and type: only the WAIT_CONFIRM and CONFIRM wording changes
     * by type, while REJECT and DENIED always share one text. Any type not listed gives an empty
     * string.
     */
    fun getStatusText(status: FinanceApprovalStatus, type: FinanceType): String {
        return when (type) {
            FinanceType.CONTRACT -> {
                when (status) {
                    FinanceApprovalStatus.WAIT -> "待审批"
                    FinanceApprovalStatus.GRANTED -> "已通过"
                    FinanceApprovalStatus.REJECT, FinanceApprovalStatus.DENIED -> "已驳回"
                    FinanceApprovalStatus.RECALL -> "已撤回"
                    FinanceApprovalStatus.WAIT_CONFIRM -> "待确认"
                    FinanceApprovalStatus.CONFIRM -> "已确认"
                    else -> ""
                }
            }
            FinanceType.STAMP -> {
                when (status) {
                    FinanceApprovalStatus.WAIT -> "待审批"
                    FinanceApprovalStatus.GRANTED -> "已通过"
                    FinanceApprovalStatus.REJECT, FinanceApprovalStatus.DENIED -> "已驳回"
                    FinanceApprovalStatus.RECALL -> "已撤回"
                    FinanceApprovalStatus.WAIT_CONFIRM -> "待盖章"
                    FinanceApprovalStatus.CONFIRM -> "已盖章"
                    else -> ""
                }
            }
            // Only INVOICE names RECEIVED and DEPRECATED, and its inner when has no else branch.
            // The other types return an empty string for those two statuses.
            FinanceType.INVOICE -> {
                when (status) {
                    FinanceApprovalStatus.WAIT -> "待审批"
                    FinanceApprovalStatus.GRANTED -> "已通过"
                    FinanceApprovalStatus.REJECT, FinanceApprovalStatus.DENIED -> "已驳回"
                    FinanceApprovalStatus.RECALL -> "已撤回"
                    FinanceApprovalStatus.WAIT_CONFIRM -> "待开票"
                    FinanceApprovalStatus.CONFIRM -> "已开票"
                    FinanceApprovalStatus.RECEIVED -> "已领取"
                    FinanceApprovalStatus.DEPRECATED -> "已作废"
                }
            }
            FinanceType.INCOME -> {
                when (status) {
                    FinanceApprovalStatus.WAIT -> "待审批"
                    FinanceApprovalStatus.GRANTED -> "已通过"
                    FinanceApprovalStatus.REJECT, FinanceApprovalStatus.DENIED -> "已驳回"
                    FinanceApprovalStatus.RECALL -> "已撤回"
                    FinanceApprovalStatus.WAIT_CONFIRM -> "待收款"
                    FinanceApprovalStatus.CONFIRM -> "已收款"
                    else -> ""
                }
            }
            FinanceType.PAY -> {
                when (status) {
                    FinanceApprovalStatus.WAIT -> "待审批"
                    FinanceApprovalStatus.GRANTED -> "已通过"
                    FinanceApprovalStatus.REJECT, FinanceApprovalStatus.DENIED -> "已驳回"
                    FinanceApprovalStatus.RECALL -> "已撤回"
                    FinanceApprovalStatus.WAIT_CONFIRM -> "待批准"
                    FinanceApprovalStatus.CONFIRM -> "已批准"
                    else -> ""
                }
            }

            else -> ""
        }
    }
}
