/*
 * Lays out a customer's details as a single grouped list: one header row with the customer name,
 * then one child row for each entry in the bean's contactInfos. Each view type returned here is
 * itself a layout resource id, and the matching get*Layout methods hand that id straight back, so
 * type and layout always agree. No footer is used. Binding reads directly from the bean passed in
 * at construction, so rows show whatever that bean holds when they are bound.
 */
package com.sysator.cicada.lawcase.create.project.customer.details

import android.content.Context
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean

/**
 * 客户详情Adapter
 */
class ProjectCustomerDetailsAdapter(context: Context, val customerInfoBean: CustomerInfoDetailsBean) : GroupedRecyclerViewAdapter(context) {
    /**
     * The view type already is the layout id chosen in getChildViewType, so it is returned
     * unchanged.
     */
    override fun getChildLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * Header type doubles as its layout id and is handed back by getHeaderLayout.
     */
    override fun getHeaderViewType(groupPosition: Int): Int {
        return R.layout.header_customer_details_item
    }

    override fun getFooterViewType(groupPosition: Int): Int {
        // Paired with hasFooter returning false, so no footer layout is expected for this value.
        return 0
    }

    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.child_customer_details_contacts
    }

    override fun getFooterLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * Everything sits in one group, so groupPosition is always 0 in the other callbacks.
     */
    override fun getGroupCount(): Int {
        return 1
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // One child per contact; with an empty list the group shows only its header.
        return customerInfoBean.contactInfos.size
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return viewType
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {

    }

    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        val txtCustomerNameValue = holder.containerView.findViewById<TextView>(R.id.txtCustomerNameValue)
        txtCustomerNameValue.text = customerInfoBean.name
    }

    /**
     * childPosition indexes contactInfos directly, which stays in range because getChildrenCount
     * returns that list's size.
     */
    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        val txtContactsValue = holder.containerView.findViewById<TextView>(R.id.txtContactsValue)
        // Each of the four fields falls back to "无" when the contact's value is null or empty, so
        // no row shows a blank.
        txtContactsValue.text = if(customerInfoBean.contactInfos[childPosition].contactName.isNullOrEmpty()){"无"}else{customerInfoBean.contactInfos[childPosition].contactName}

        val txtContactPhoneValue = holder.containerView.findViewById<TextView>(R.id.txtContactPhoneValue)
        txtContactPhoneValue.text = if(customerInfoBean.contactInfos[childPosition].contactPhone.isNullOrEmpty()){"无"}else{customerInfoBean.contactInfos[childPosition].contactPhone}

        val txtPositionValue = holder.containerView.findViewById<TextView>(R.id.txtPositionValue)
        txtPositionValue.text = if(customerInfoBean.contactInfos[childPosition].position.isNullOrEmpty()){"无"}else{customerInfoBean.contactInfos[childPosition].position}

        val txtOtherInfoValue = holder.containerView.findViewById<TextView>(R.id.txtOtherInfoValue)
        txtOtherInfoValue.text = if(customerInfoBean.contactInfos[childPosition].otherInfo.isNullOrEmpty()){"无"}else{customerInfoBean.contactInfos[childPosition].otherInfo}
    }

    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {

    }

}
