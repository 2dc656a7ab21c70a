/*
 * Shows the members assigned to a project under approval, one row per MemberBean with its avatar
 * and username.
 */
package com.sysator.cicada.tools.approval.content.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 审批中项目分配成员适配器
 */
class MemberAdapter : AutoRefreshAdapter<CacheViewHolder, MemberBean>() {
    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val data = get(position)
        // The avatar is drawn by the loadAvatar extension, which takes the whole member bean
        // rather than a single image URL.
        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).loadAvatar(data)
        holder.containerView.findViewById<TextView>(R.id.txtUsername).text = data.username
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        return CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_approval_project_member,parent,false))
    }
}
