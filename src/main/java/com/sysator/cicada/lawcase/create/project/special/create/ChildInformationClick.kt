/*
 * Chooses which screen a tapped customer row opens: a details screen or, for a result with request
 * code 18, the create-or-edit screen.
 */
package com.sysator.cicada.lawcase.create.project.special.create

import android.view.View

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.create.project.customer.create.CreateOrEditCustomerActivity
import com.sysator.cicada.lawcase.create.project.customer.details.ProjectCustomerDetailsActivity

internal class ChildInformationClick(private val informationsBean: CustomerInfoDetailsBean, private val adapter: CreateSpecialAdapter, private val childPosition: Int): Function1<@ParameterName(name = "it") View, Unit> {
    override fun invoke(p1: View) {
        // With two entries in choiceCustomerInfos, positions 0 and 1 open the details screen and
        // position 2 or later opens the editor.
        if (childPosition < adapter.choiceCustomerInfos.size) {
            (adapter.mContext as BaseActivity).startActivityWithTransition(ProjectCustomerDetailsActivity.newIntent(adapter.mContext!!, informationsBean))
        } else {
            (adapter.mContext as BaseActivity).startActivityWithTransition(CreateOrEditCustomerActivity.newIntent(adapter.mContext!!, false, informationsBean, childPosition), 18)
        }
    }

}
