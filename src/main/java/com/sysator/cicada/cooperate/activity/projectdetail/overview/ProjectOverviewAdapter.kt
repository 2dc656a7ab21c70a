/*
 * Lists a project's trial levels in the overview. Each row shows stage, cause and role, with
 * orPlaceHolder filling null names. ProjectOverviewItemDecoration spaces those rows apart.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.overview

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.cooperate.entity.ProjectTrailLevelDetail
import com.sysator.cicada.orPlaceHolder
import com.sysator.cicada.utils.WindowUtils

/** Trial levels of the project overview: stage, cause and role per row (same row as the empty placeholder). */
class ProjectOverviewAdapter : AutoRefreshAdapter<CacheViewHolder, ProjectTrailLevelDetail>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CacheViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_project_trail_level_simple, parent, false)
    )

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val item = get(position)
        // A null name goes through orPlaceHolder, so rows never show null text.
        holder.containerView.findViewById<TextView>(R.id.tvStageValue).text = item.trialStageName.orPlaceHolder()
        holder.containerView.findViewById<TextView>(R.id.tvReasonValue).text = item.reasonName.orPlaceHolder()
        holder.containerView.findViewById<TextView>(R.id.tvRoleValue).text = item.principalIdentityName.orPlaceHolder()
    }
}

/**
 * Adds a gap above every row but the first. The first row keeps its own top edge.
 */
class ProjectOverviewItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 keeps a zero offset and positions 1 and up get 12dp. A view whose position is
        // unknown gets a negative position and so no gap.
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = WindowUtils.dip2Px(12f)
    }
}
