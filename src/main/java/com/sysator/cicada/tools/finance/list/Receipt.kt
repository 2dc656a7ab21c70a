/*
 * Defines the receipt status codes and maps each one to a label, a colour resource and an editable
 * flag. No constant uses 5, because withdrawn is 6, so a status of 5 falls to the else branches
 * and gets an empty label and the accent colour.
 */
package com.sysator.cicada.tools.finance.list

import com.sysator.cicada.R

abstract class Receipt : FinanceDetailBean() {
    companion object {
        const val STATUS_WAIT_HANDLE = 1 //待审批
        const val STATUS_WAIT_INCOME = 2 //待收款
        const val STATUS_COMPLETE = 3 //已收款
        const val STATUS_REJECT = 4 //已驳回
        const val STATUS_WITHDRAW = 6 //已撤回
    }

    override val statusName: String
        get() = when (status) {
            STATUS_WAIT_HANDLE -> "待审批"
            STATUS_WAIT_INCOME -> "待收款"
            STATUS_COMPLETE -> "已收款"
            STATUS_REJECT -> "已驳回"
            STATUS_WITHDRAW -> "已撤回"
            else -> ""
        }

    override val statusColor: Int
        get() = when (status) {
            STATUS_WAIT_HANDLE, STATUS_WAIT_INCOME -> R.color.colorAccent
            STATUS_COMPLETE -> R.color.colorRight
            STATUS_REJECT, STATUS_WITHDRAW -> R.color.colorError
            else -> R.color.colorAccent
        }
    /**
     * Only completed receipts are locked, and status 3 is the only status the presenter sums for
     * type 3.
     */
    override val isEditable: Boolean
        get() = status != STATUS_COMPLETE
}
