package com.sysator.cicada.lawcase.group.details

import android.view.ViewGroup
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.lawcase.list.ProjectListAdapter
import com.sysator.cicada.lawcase.list.projectAt
import com.sysator.cicada.singleClick

/** The group's project rows; a tap opens the project and its star change comes back as a result. */
internal fun groupProjectListAdapter(activity: GroupDetailsActivity): ProjectListAdapter = object : ProjectListAdapter(true) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder = super.onCreateViewHolder(parent, viewType).also { holder ->
        holder.itemView.singleClick {
            projectAt(parent, this, holder)?.let { ProjectDetailInterceptor.goProjectDetailActivity(activity, it.id, it.name, true, GroupDetailsActivity.REQUEST_REFRESH) }
        }
    }
}
