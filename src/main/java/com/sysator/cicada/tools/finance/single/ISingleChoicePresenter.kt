/*
 * Adds only string constants to the base presenter contract; each constant names an option
 * category by its Chinese label.
 */
package com.sysator.cicada.tools.finance.single

import com.sysator.cicada.base.mvp.BasePresenter

interface ISingleChoicePresenter : BasePresenter {

    companion object {
        const val TYPE_CUSTOMER_TAG = "客户标签"
        const val TYPE_DEVELOP_CUSTOMER_STATE = "开发客户状态"
        const val TYPE_SIGNING_CUSTOMER_STATE = "签约客户状态"
        const val TYPE_RECORD = "记录行为"
        const val TYPE_PAYMENT_1 = "诉讼付款方式"
        const val TYPE_PAYMENT_2 = "其他付款方式"
        const val TYPE_RECEIPT_TYPE = "收款类型"
        const val TYPE_PAY_TYPE = "支出类型"
        const val TYPE_AGENCY_MODE = "代理模式"
        const val TYPE_INVOICE_TYPE = "发票类型"
        const val TYPE_PAY = "支付方式"
        const val TYPE_PROJECT_TYPE = "业务类型"
        const val TYPE_STAMP_TYPE = "用章类型"
        /**
         * Unlike the other constants, this one uses the REQUEST_ prefix, and ISingleChoiceModule
         * declares no loader for work type.
         */
        const val REQUEST_WORK_TYPE = "工作类型"
    }
}
