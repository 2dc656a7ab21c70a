/*
 * Wires the project list's row clicks. projectAt maps a holder back to its bean through the outer
 * adapter; createAdapter's rows open the project detail or flip its star through the fragment's
 * presenter.
 */
package com.sysator.cicada.lawcase.list

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.singleClick

/** The project shown by [holder], or null when the row is not one of [adapter]'s. */
internal fun projectAt(parent: ViewGroup, adapter: AutoRefreshAdapter<CacheViewHolder, ProjectBean>, holder: CacheViewHolder): ProjectBean? =
    getWrappedPosition((parent as RecyclerView).adapter!!, adapter, holder.adapterPosition).takeIf { it in 0 until adapter.itemCount }?.let { adapter[it] }

/** Project rows; a tap opens the project, the swipe action stars or unstars it. */
internal fun createAdapter(fragment: ProjectListFragment): ProjectListAdapter = object : ProjectListAdapter(true) {
    // Built with true, unlike the search and group lists, which pass false.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder = super.onCreateViewHolder(parent, viewType).also { holder ->
        holder.itemView.singleClick {
            projectAt(parent, this, holder)?.let { ProjectDetailInterceptor.goProjectDetailActivity(fragment.activityOrThrowable, it.id, it.name) }
        }
        holder.containerView.findViewById<View>(R.id.iftStar).singleClick {
            // onStarProject gets the opposite of isFavorite, so a starred project is sent false.
            // The bean itself is not changed here.
            projectAt(parent, this, holder)?.let { fragment.presenter.onStarProject(it.id, !it.isFavorite) }
        }
    }
}
