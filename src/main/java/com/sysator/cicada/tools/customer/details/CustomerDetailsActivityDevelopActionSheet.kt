/*
 * Maps a tap in the develop-mode bottom sheet to an action on the outer details activity. Indices
 * 0, 1 and 3 open screens with request codes 16, 18 and 19. Index 2 asks for confirmation first,
 * and index 4 calls gotoConflict. Other indices do nothing.
 */
package com.sysator.cicada.tools.customer.details

import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.tools.customer.change.tosigning.ChangeToSigningCustomerActivity
import com.sysator.cicada.tools.customer.edit.EditCustomerActivity
import com.sysator.cicada.view.TitleAndMessageDialog

// 开发底部弹窗
internal class CustomerDetailsActivityDevelopActionSheet(
        internal val outer: CustomerDetailsActivity
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        when (i) {
            0 -> {//编辑
                // This sheet passes mode 2 to the edit screen, while the high-seas sheet passes 1
                // under the same request code 16.
                outer.startActivityWithTransition(
                        EditCustomerActivity.newIntent(outer, 2, outer.customerId,
                                outer.isCustomerType, outer.organizationDetailBeanItem),
                        16)
            }
            1 -> {//转客户
                // A missing customer id is sent as an empty string.
                outer.startActivityWithTransition(
                        ChangeToSigningCustomerActivity.newIntent(outer, outer.customerBean.id
                                ?: ""),
                        18)
            }
            2 -> {//投入公海
                // The presenter is called only from the listener after the positive button;
                // passing this lets the listener reach outer.
                TitleAndMessageDialog.newInstance("提示", "确认投入公海？", "确定", "取消")
                        .setOnClickListener(CustomerDetailsActivityDevelopActionSheetListener(
                                this))
                        .show(outer.supportFragmentManager, null)
            }
            3 -> {//选择成员
                outer.startActivityWithTransition(
                        ProjectMemberActivity.open(outer, Params(
                                title = "选择成员",
                                type = 1,
                                selectedMember = arrayListOf(),
                                singleChoice = false)),
                        19)
            }
            4 -> {
                outer.gotoConflict()
            }
        }
    }
}
