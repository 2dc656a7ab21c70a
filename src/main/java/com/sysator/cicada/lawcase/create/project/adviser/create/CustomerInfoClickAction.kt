/*
 * Chooses the screen a customer row opens from its position, comparing childPosition with the
 * number of chosen customers.
 */
package com.sysator.cicada.lawcase.create.project.adviser.create

import android.view.View

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.create.project.customer.create.CreateOrEditCustomerActivity
import com.sysator.cicada.lawcase.create.project.customer.details.ProjectCustomerDetailsActivity

class CustomerInfoClickAction(private val informationsBean: CustomerInfoDetailsBean, private val adapter: CreateAdviserAdapter, private val childPosition: Int): (View) -> Unit {

    override operator fun invoke(view: View) {
        // For example, with 2 chosen customers, positions 0 and 1 open the details screen.
        // Position 2 opens the edit screen with the false flag, the bean, the position and code
        // 19.
        if (childPosition < adapter.choiceCustomerInfos.size) { // 联系人信息详情
            (adapter.mContext as BaseActivity)
                    .startActivityWithTransition(ProjectCustomerDetailsActivity.newIntent(adapter.mContext, informationsBean))
        } else { // 编辑联系人
            (adapter.mContext as BaseActivity)
                    .startActivityWithTransition(CreateOrEditCustomerActivity.newIntent(adapter.mContext, false, informationsBean, childPosition), 19)
        }
    }
}
