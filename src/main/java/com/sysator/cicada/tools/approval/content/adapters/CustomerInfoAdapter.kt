/*
 * Lists the customers of a project, showing each customer's name and the name and phone of its
 * first contact. Tapping the label opens that customer's detail screen.
 */
package com.sysator.cicada.tools.approval.content.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.create.project.customer.details.ProjectCustomerDetailsActivity
import com.sysator.cicada.singleClick

/**
 * 客户信息数据适配器
 */
class CustomerInfoAdapter(val context: Context,val isApproveInfo:Boolean = false) :AutoRefreshAdapter<CacheViewHolder, CustomerInfoDetailsBean>() {
    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val data = get(position)
        holder.containerView.findViewById<TextView>(R.id.txtCustomerNatureValue).text = data.name
        // Only the first entry of contactInfos is shown. With no contacts, both fields show "无",
        // which also overwrites any text left from a recycled row.
        if(data.contactInfos.isNotEmpty()){
            val contactsInfo = data.contactInfos[0]
            holder.containerView.findViewById<TextView>(R.id.txtSubjectNameValue).text = contactsInfo.contactName
            holder.containerView.findViewById<TextView>(R.id.txtContactsValue).text = contactsInfo.contactPhone
        }else{
            holder.containerView.findViewById<TextView>(R.id.txtSubjectNameValue).text = "无"
            holder.containerView.findViewById<TextView>(R.id.txtContactsValue).text = "无"
        }
        // The click handler casts the adapter's context to BaseActivity, so this adapter must be
        // built with a BaseActivity. The customer bean is passed into the detail intent.
        holder.containerView.findViewById<TextView>(R.id.txtCustomerNatureKey).singleClick {
            (context as BaseActivity).startActivityWithTransition(
                ProjectCustomerDetailsActivity.newIntent(context,data)
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val holder = CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.create_project_child_customer_information_left,parent,false))
        // The top view is set once, when the holder is created, because isApproveInfo is fixed for
        // the adapter's lifetime; it is hidden when the list is shown inside approval details.
        holder.containerView.findViewById<View>(R.id.viewTop).visibility = if(isApproveInfo){
            View.GONE
        }else{
            View.VISIBLE
        }
        return holder
    }
}
