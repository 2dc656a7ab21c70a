/*
 * Shows each ProjectTrailLevelDetail as a read-only row with its level, reason and role. The label
 * of the reason field depends on ProjectTypeRepo.isCrimeCase for the item's businessScopeId. The
 * edit and delete icons in the layout are hidden on every bind, so rows cannot be edited from this
 * list.
 */
package com.sysator.cicada.cooperate.activity.approval2.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.cooperate.entity.ProjectTrailLevelDetail
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.view.iconfont.IconFontTextView

class ApprovalTrailAdapter :
    AutoRefreshAdapter<CacheViewHolder, ProjectTrailLevelDetail>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_coop_trail_level, parent, false)
        return CacheViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val item = get(position)
        // Joins the scope and stage names with a hyphen, so "A" and "B" show as "A-B".
        holder.containerView.findViewById<TextView>(R.id.tvLevelValue).text =
            "${item.businessScopeName}-${item.trialStageName}"
        // Shows the charge label for crime-case scopes and the case-cause label for all others.
        holder.containerView.findViewById<TextView>(R.id.tvReasonKey).text =
            if (ProjectTypeRepo.isCrimeCase(item.businessScopeId)) "罪名" else "案由"
        holder.containerView.findViewById<TextView>(R.id.tvReasonValue).text =
            item.reasonName
        holder.containerView.findViewById<TextView>(R.id.tvRoleValue).text =
            item.principalIdentityName
        // Hidden on every bind, so a recycled holder never shows these icons.
        holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete).visibility =
            View.GONE
        holder.containerView.findViewById<IconFontTextView>(R.id.iftEdit).visibility =
            View.GONE
    }
}
