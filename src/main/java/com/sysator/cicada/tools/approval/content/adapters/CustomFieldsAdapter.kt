/*
 * Shows custom fields as name and content rows, with a divider under each row except the last.
 */
package com.sysator.cicada.tools.approval.content.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.lawcase.create.project.CustomFieldBean

/**
 * 自定义字段数据适配器
 */
class CustomFieldsAdapter : AutoRefreshAdapter<CacheViewHolder, CustomFieldBean>() {
    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val item = this[position]
        holder.containerView.findViewById<TextView>(R.id.txtCustomFieldsKey).text = item.name
        holder.containerView.findViewById<TextView>(R.id.txtCustomFieldsValue).text = item.content
        // The divider shows for every row except the last, so with three items, rows 0 and 1 show
        // it and row 2 hides it.
        if(position<itemCount-1){
            holder.containerView.findViewById<View>(R.id.viewDevice).visibility = View.VISIBLE
        }else{
            holder.containerView.findViewById<View>(R.id.viewDevice).visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        return CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.create_project_child_custom_fields_1,parent,false))
    }
}
