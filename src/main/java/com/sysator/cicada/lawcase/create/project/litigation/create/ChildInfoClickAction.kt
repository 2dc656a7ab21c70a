/*
 * Click handler for a customer row in the litigation form that either shows an already chosen
 * customer or opens the create/edit screen.
 */
package com.sysator.cicada.lawcase.create.project.litigation.create

import android.view.View

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.create.project.customer.create.CreateOrEditCustomerActivity
import com.sysator.cicada.lawcase.create.project.customer.details.ProjectCustomerDetailsActivity

class ChildInfoClickAction(val informationsBean: CustomerInfoDetailsBean, val adapter: CreateLitigationAdapter,val childPosition:Int) : (View) -> Unit {
    override fun invoke(it: View) {
        // Rows below the size of choiceCustomerInfos are chosen customers. For example, with 2
        // chosen, positions 0 and 1 open the details screen, and position 2 opens the editor with
        // request code 18.
        val isEdit = childPosition < adapter.choiceCustomerInfos.size
        if (isEdit) {
            (adapter.mContext as BaseActivity).startActivityWithTransition(ProjectCustomerDetailsActivity.newIntent(adapter.mContext, informationsBean))
        } else {
            (adapter.mContext as BaseActivity).startActivityWithTransition(CreateOrEditCustomerActivity.newIntent(adapter.mContext, false, informationsBean, childPosition), 18)
        }
    }

}
