/*
 * Feeds a RecyclerView with rows for customer organization types, each inflated from one fixed
 * layout into a CacheViewHolder. The items themselves are held by the AutoRefreshAdapter base and
 * read back with get. CreateCustomerOrganizationBean is the class's own type parameter, not a
 * concrete bean class.
 */
package com.sysator.cicada.tools.customer.create

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R

/**
 * 描述：客户机构类型
 */

class CreateCustomerOrganizationAdapter<CreateCustomerOrganizationBean>(
        private val context: Context,
        /**新建客户的Presenter*/
        private val presenter: CreateCustomerContract.Presenter,
        /**是开发客户*/
        private val isDevelopCustomer: Boolean) : AutoRefreshAdapter<CacheViewHolder, CreateCustomerOrganizationBean>() {

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        get(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so that the layout params of the row's root view are applied.
        val itemView = LayoutInflater.from(context).inflate(R.layout.view_create_customer_organization_type, parent, false)
        return CacheViewHolder(itemView)
    }
}
