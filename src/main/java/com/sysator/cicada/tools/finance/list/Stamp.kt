/*
 * Gives stamp records their status label, color resource and editability, all from the inherited
 * numeric status, with codes 1 to 5 defined below.
 */
package com.sysator.cicada.tools.finance.list

import com.sysator.cicada.R

abstract class Stamp : FinanceDetailBean() {

    override val statusName: String get() {
        // Any code outside 1 to 5 shows the label "无".
        return when (status) {
            STATUS_WAIT_APPROVED -> "待审批"
            STATUS_WAIT_STAMP -> "待盖章"
            STATUS_STAMP_COMPLETE -> "已盖章"
            STATUS_REBUT -> "已驳回"
            STATUS_WITHDRAW -> "已撤回"
            else -> "无"
        }
    }

    override val statusColor: Int get() {
        return when (status) {
            // Unknown codes fall through to colorAccent, the same color as the two pending states.
            STATUS_WAIT_APPROVED, STATUS_WAIT_STAMP -> R.color.colorAccent
            STATUS_STAMP_COMPLETE -> R.color.colorRight
            STATUS_REBUT, STATUS_WITHDRAW -> R.color.colorError
            else -> R.color.colorAccent
        }
    }

    override val isEditable: Boolean get() {
        // Only stamped records (3) are locked, so rejected, withdrawn and unknown statuses stay
        // editable.
        return status != STATUS_STAMP_COMPLETE
    }

    companion object {
        // 待审批
        const val STATUS_WAIT_APPROVED = 1

        // 待盖章
        const val STATUS_WAIT_STAMP = 2

        // 已盖章
        const val STATUS_STAMP_COMPLETE = 3

        // 已驳回
        const val STATUS_REBUT = 4

        // 已撤回
        const val STATUS_WITHDRAW = 5
    }
}
