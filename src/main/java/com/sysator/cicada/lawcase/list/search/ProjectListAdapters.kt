/*
 * Builds the search list's project adapter, constructed with false, whose row tap opens the
 * project detail.
 */
package com.sysator.cicada.lawcase.list.search

import android.view.ViewGroup
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.lawcase.list.projectAt
import com.sysator.cicada.singleClick

/** Search result rows; a tap opens the project. */
internal fun createProjectListAdapter(fragment: ProjectListFragment): ProjectListAdapter = object : ProjectListAdapter(false) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder = super.onCreateViewHolder(parent, viewType).also { holder ->
        holder.itemView.singleClick {
            // A null from projectAt, for a row outside this adapter, leaves the tap without
            // effect.
            projectAt(parent, this, holder)?.let { ProjectDetailInterceptor.goProjectDetailActivity(fragment.activityOrThrowable, it.id, it.name) }
        }
    }
}
