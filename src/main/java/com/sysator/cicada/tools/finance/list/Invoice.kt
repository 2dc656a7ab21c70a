/*
 * Defines the invoice status codes and maps each one to a display label, a colour resource and an
 * editable flag, which are shared by concrete invoice records.
 */
package com.sysator.cicada.tools.finance.list

import com.sysator.cicada.R

abstract class Invoice : FinanceDetailBean() {
    companion object {
        const val STATUS_WAIT_APPROVED = 1 //待审批
        const val STATUS_WAIT_STAMP = 2 //待开票
        const val STATUS_STAMP_COMPLETE = 3 //已开票
        const val STATUS_REBUT = 4 //已驳回
        const val STATUS_RECEIVE = 5 //已领取
        const val STATUS_DISCARD = 6 //已作废
        const val STATUS_WITHDRAW = 7 //已撤回
    }

    /**
     * A status outside the seven codes shows "无".
     */
    override val statusName: String
        get() = when (status) {
            STATUS_WAIT_APPROVED -> "待审批"
            STATUS_WAIT_STAMP -> "待开票"
            STATUS_STAMP_COMPLETE -> "已开票"
            STATUS_REBUT -> "已驳回"
            STATUS_DISCARD -> "已作废"
            STATUS_RECEIVE -> "已领取"
            STATUS_WITHDRAW -> "已撤回"
            else -> "无"
        }

    /**
     * An unknown status falls back to the accent colour, the same colour used for the pending
     * states.
     */
    override val statusColor: Int
        get() = when (status) {
            STATUS_WAIT_STAMP -> R.color.colorAccent
            STATUS_WAIT_APPROVED -> R.color.colorAccent
            STATUS_STAMP_COMPLETE -> R.color.colorRight
            STATUS_RECEIVE -> R.color.colorRight
            STATUS_REBUT -> R.color.colorError
            STATUS_DISCARD -> R.color.colorError
            STATUS_WITHDRAW -> R.color.colorError
            else -> R.color.colorAccent
        }
    /**
     * Issued and received invoices are locked, and these are the same two statuses the presenter
     * sums for type 4.
     */
    override val isEditable: Boolean
        get() = status !in listOf(STATUS_STAMP_COMPLETE, STATUS_RECEIVE)
}
