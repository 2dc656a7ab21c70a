/*
 * A click handler for a customer child row. Positions inside the adapter's chosen-customer list
 * open a details screen for the bean. Later positions open the create-or-edit screen with the
 * second argument 0x13, passing the position along. The adapter's context is cast to BaseActivity,
 * so any other context throws ClassCastException.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.view.View

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.create.project.customer.create.CreateOrEditCustomerActivity
import com.sysator.cicada.lawcase.create.project.customer.details.ProjectCustomerDetailsActivity

class ChildCustomerClickAction(private val informationsBean: CustomerInfoDetailsBean,
                               private val adapter: CreateSynthesizeAdapter,
                               private val childPosition: Int) : (View) -> Unit {

    override fun invoke(it: View) {
        // With three chosen customers, positions 0 to 2 open details, and position 3 or above
        // opens the editor.
        if (childPosition < adapter.choiceCustomerInfos.size) {
            (adapter.mContext as BaseActivity).run {
                val intent = ProjectCustomerDetailsActivity.newIntent(adapter.mContext, informationsBean)
                startActivityWithTransition(intent)
            }
        } else {
            (adapter.mContext as BaseActivity).run {
                val intent = CreateOrEditCustomerActivity.newIntent(adapter.mContext, false, informationsBean, childPosition)
                startActivityWithTransition(intent, 0x13)
            }
        }
    }

}
