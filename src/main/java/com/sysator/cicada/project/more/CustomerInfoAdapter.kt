/*
 * Binds customer detail beans into list rows. Each row shows the customer name and the first
 * contact's name and phone. Tapping the name label opens the details screen for that row's bean.
 */
package com.sysator.cicada.project.more

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.create.project.customer.details.ProjectCustomerDetailsActivity
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.create_project_child_customer_information_right.view.*

class CustomerInfoAdapter(val context: Context) : AutoRefreshAdapter<CacheViewHolder, CustomerInfoDetailsBean>() {

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val bean = get(position)
        holder.containerView.txtCustomerNatureValue.text = bean.name
        // Only the first contact is shown. A customer with no contacts gets a placeholder text in
        // both contact fields.
        if (bean.contactInfos.isNotEmpty()) {
            val info = bean.contactInfos[0]
            holder.containerView.txtSubjectNameValue.text = info.contactName
            holder.containerView.txtContactsValue.text = info.contactPhone
        } else {
            holder.containerView.txtSubjectNameValue.text = "无"
            holder.containerView.txtContactsValue.text = "无"
        }
        // The listener is set again on every bind, so a recycled row opens the bean it now holds.
        // The context must be a BaseActivity, or the cast throws.
        holder.containerView.txtCustomerNatureKey.singleClick {
            (context as BaseActivity).startActivityWithTransition(ProjectCustomerDetailsActivity.newIntent(context, bean))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.create_project_child_customer_information_right, parent, false)
        val holder = CacheViewHolder(itemView)
        // This runs once per created holder, so every row shows the top view.
        holder.containerView.viewTop.visibility = View.VISIBLE
        return holder
    }
}
