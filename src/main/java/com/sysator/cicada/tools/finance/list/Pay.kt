/*
 * Defines the payment status codes and maps each one to a label, a colour resource and an editable
 * flag for concrete payment records.
 */
package com.sysator.cicada.tools.finance.list

import com.sysator.cicada.R

abstract class Pay : FinanceDetailBean() {
    companion object {
        const val STATUS_WAIT_HANDLE = 1 //待审批
        const val STATUS_WAIT_EXPEND = 2 //待批准
        const val STATUS_COMPLETE = 3 //已批准
        const val STATUS_REJECT = 4 //已驳回
        const val STATUS_WITHDRAW = 5 //已撤回
    }

    /**
     * An unknown status shows an empty label, not the "无" used for invoices.
     */
    override val statusName: String
        get() = when (status) {
            STATUS_WAIT_HANDLE -> "待审批"
            STATUS_WAIT_EXPEND -> "待批准"
            STATUS_COMPLETE -> "已批准"
            STATUS_REJECT -> "已驳回"
            STATUS_WITHDRAW -> "已撤回"
            else -> ""
        }

    override val statusColor: Int
        get() = when (status) {
            STATUS_WAIT_HANDLE, STATUS_WAIT_EXPEND -> R.color.colorAccent
            STATUS_COMPLETE -> R.color.colorRight
            STATUS_REJECT, STATUS_WITHDRAW -> R.color.colorError
            else -> R.color.colorAccent
        }
    /**
     * Only approved payments are locked, and status 3 is also the only status the presenter sums
     * for type 5.
     */
    override val isEditable: Boolean
        get() = status != STATUS_COMPLETE
}
