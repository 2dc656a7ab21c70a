/*
 * Handles a click on a customer row by choosing between the details page and the create-or-edit
 * page, based on where childPosition falls. Both branches use the adapter's context as a
 * BaseActivity and pass informationsBean to the page they open.
 */
package com.sysator.cicada.lawcase.create.project.adviser.edit

import android.view.View

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.create.project.customer.create.CreateOrEditCustomerActivity
import com.sysator.cicada.lawcase.create.project.customer.details.ProjectCustomerDetailsActivity

/*
 * 客户信息选项监听
 */
class CustomerInfoItemClick(
        private val informationsBean: CustomerInfoDetailsBean,
        private val adapter: EditAdviserAdapter,
        private val childPosition: Int
) : (View) -> Unit {
    override fun invoke(it: View) {
        // Positions below choiceCustomerInfos.size open the details page. With 3 entries,
        // positions 0 to 2 open details, and position 3 or higher opens the edit page along with
        // its position and the number 19.
        if (childPosition < adapter.choiceCustomerInfos.size) {
            //查看客户信息页面
            (adapter.mContext as BaseActivity).startActivityWithTransition(
                    ProjectCustomerDetailsActivity.newIntent(
                            adapter.mContext!!,
                            informationsBean
                    )
            )
        } else {
            //编辑页面 点击记录选中position
            (adapter.mContext as BaseActivity).startActivityWithTransition(
                    CreateOrEditCustomerActivity.newIntent(
                            adapter.mContext!!, false,
                            informationsBean, childPosition
                    ), 19
            )
        }
    }
}
