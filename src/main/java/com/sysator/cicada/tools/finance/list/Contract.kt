/*
 * Derives a contract's display label, color resource and editability from the status it inherits
 * from FinanceDetailBean, using the seven codes, 1 to 7, kept in the companion object.
 */
package com.sysator.cicada.tools.finance.list

import com.sysator.cicada.R

/**
 * 合同
 */
abstract class Contract : FinanceDetailBean() {

    /**
     * Any code outside 1 to 7, for example 0, falls to 无, and STATUS_COMPLETE (2) shows as 已确认.
     */
    override val statusName get() = when (status) {
        STATUS_WAIT_APPROVED -> "待审批"
        STATUS_COMPLETE -> "已确认"
        STATUS_REBUT -> "已驳回"
        STATUS_DISCARD -> "已废弃"
        STATUS_WITHOUT_APPROVAL -> "无需审批"
        STATUS_WAIT_CONFIRM -> "待确认"
        STATUS_WITHDRAW -> "已撤回"
        else -> "无"
    }

    /**
     * For example 2 and 5 give colorRight, 3, 4 and 7 give colorError, and 1, 6 or any unknown
     * code give colorAccent.
     */
    override val statusColor get() = when (status) {
        STATUS_COMPLETE, STATUS_WITHOUT_APPROVAL -> R.color.colorRight
        STATUS_REBUT, STATUS_DISCARD, STATUS_WITHDRAW -> R.color.colorError
        else -> R.color.colorAccent
    }

    /**
     * 是否可以编辑
     */
    override val isEditable get() = status != STATUS_COMPLETE

    companion object {

        /**
         * 待审批
         */
        const val STATUS_WAIT_APPROVED = 1

        /**
         * 已完成
         */
        const val STATUS_COMPLETE = 2

        /**
         * 已驳回
         */
        const val STATUS_REBUT = 3

        /**
         * 已废弃
         */
        const val STATUS_DISCARD = 4

        /**
         * 无需审批
         */
        const val STATUS_WITHOUT_APPROVAL = 5

        /**
         * 待确认
         */
        const val STATUS_WAIT_CONFIRM = 6

        /**
         * 已撤回
         */
        const val STATUS_WITHDRAW = 7
    }
}
