/*
 * Maps taps in the high-seas bottom sheet. Index 0 opens the edit screen in mode 1 with request
 * code 16. Index 1 asks for confirmation before taking the customer from the high seas. Other
 * indices are ignored.
 */
package com.sysator.cicada.tools.customer.details

import com.sysator.cicada.tools.customer.edit.EditCustomerActivity
import com.sysator.cicada.view.TitleAndMessageDialog

// 公海模式底部弹窗
internal class CustomerDetailsActivityHighSeasActionSheet(
        internal val outer: CustomerDetailsActivity
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        when (i) {
            0 -> {//编辑
                outer.startActivityWithTransition(
                        EditCustomerActivity.newIntent(outer, 1, outer.customerId,
                                outer.isCustomerType, outer.organizationDetailBeanItem),
                        16)
            }
            1 -> {//从公海挑入
                // The listener gets this sheet so it can reach the activity's presenter once the
                // user confirms.
                TitleAndMessageDialog.newInstance("提示", "确认公海挑入？", "确定", "取消")
                        .setOnClickListener(CustomerDetailsActivityHighSeasActionSheetListener(
                                this))
                        .show(outer.supportFragmentManager, null)
            }
        }
    }
}
