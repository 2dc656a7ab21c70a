/*
 * Handles a tap on a participant row. Positions inside the adapter's choiceCustomerInfos list open
 * ProjectCustomerDetailsActivity for the bound bean. Later positions open
 * CreateOrEditCustomerActivity with request code 18, passing false, the bean and the position.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

import android.view.View

import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.create.project.customer.create.CreateOrEditCustomerActivity
import com.sysator.cicada.lawcase.create.project.customer.details.ProjectCustomerDetailsActivity

/**
 * 参与人点击事件
 * @property informationsBean CustomerInfoDetailsBean
 * @property adapter EditLitigationAdapter
 * @property childPosition Int
 * @constructor
 */
class EditLitigationAdapterChildClick(
        private val informationsBean: CustomerInfoDetailsBean,
        private val adapter: EditLitigationAdapter,
        private val childPosition: Int) : Function1<View, Unit> {

    /**
     * With three chosen customers, positions 0 to 2 open the details screen and position 3 opens
     * the edit screen. Both branches cast mContext to BaseActivity and throw ClassCastException if
     * it is some other context.
     */
    override fun invoke(p1: View) {
        // 具体人员
        if (childPosition < adapter.choiceCustomerInfos.size) {
            (adapter.mContext as BaseActivity).startActivityWithTransition(
                    ProjectCustomerDetailsActivity.newIntent(
                            adapter.mContext,
                            informationsBean)
            )
        } else {
            (adapter.mContext as BaseActivity).startActivityWithTransition(
                    CreateOrEditCustomerActivity.newIntent(
                            adapter.mContext,
                            false,
                            informationsBean,
                            childPosition
                    ), 18
            )
        }
    }
}
