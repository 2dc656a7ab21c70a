/*
 * Handles taps on a customer row in the edit adapter. The row's child position decides which
 * screen opens for the customer bean. The adapter's context must be a BaseActivity for either
 * launch.
 */
package com.sysator.cicada.lawcase.create.project.special.edit

import android.view.View

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.create.project.customer.create.CreateOrEditCustomerActivity
import com.sysator.cicada.lawcase.create.project.customer.details.ProjectCustomerDetailsActivity

internal class ChildCustomerClick(
    private val informationsBean: CustomerInfoDetailsBean,
    private val adapter: EditSpecialAdapter,
    private val childPosition: Int
) : (View) -> Unit {

    override fun invoke(it: View) {
        // Chosen customers open their details, the others open the editor (request code 18)
        if (childPosition < adapter.choiceCustomerInfos.size)
            (adapter.mContext as BaseActivity).startActivityWithTransition(
                ProjectCustomerDetailsActivity.newIntent(
                    adapter.mContext,
                    informationsBean
                )
            )
        else (adapter.mContext as BaseActivity).startActivityWithTransition(
            CreateOrEditCustomerActivity.newIntent(
                adapter.mContext,
                false,
                informationsBean,
                childPosition
            ), 18
        )
    }
}
