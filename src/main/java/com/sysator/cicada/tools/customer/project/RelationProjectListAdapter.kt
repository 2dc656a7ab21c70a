/*
 * A grouped adapter for the same two-group related-project list, fed through the mutable
 * relatedProjectInfos property instead of a captured value. It is deprecated at level ERROR, so
 * any reference to it fails to compile. Group 0 reads withPermissionPro and group 1 reads
 * withoutPermissionPro. While the data is null, both groups report zero children but still have
 * headers. Unlike the activity's inline adapter, rows in both groups open ProjectDetailActivity
 * when clicked.
 */
package com.sysator.cicada.tools.customer.project

import android.content.Context
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.lawcase.ProjectDetailActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.PermissionPro
import com.sysator.cicada.tools.customer.RelatedProjectInfo
import kotlinx.android.synthetic.main.child_relation_project.view.*
import kotlinx.android.synthetic.main.item_relation_project.view.*

@Deprecated(message = "unused will not adapt this page", level = DeprecationLevel.ERROR)
class RelationProjectListAdapter(context: Context) : GroupedRecyclerViewAdapter(context) {

    // Stays null until a caller assigns it. Assigning it does nothing else in this class, so new
    // data only appears once rows are bound again.
    var relatedProjectInfos: RelatedProjectInfo? = null

    override fun getGroupCount(): Int {
        return 2
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            // Null-safe sizes, so an unset value gives empty groups instead of an exception.
            0 -> relatedProjectInfos?.withPermissionPro?.size ?: 0
            1 -> relatedProjectInfos?.withoutPermissionPro?.size ?: 0
            else -> 0
        }
    }


    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }


    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }


    override fun getHeaderViewType(groupPosition: Int): Int {
        return R.layout.item_relation_project
    }


    override fun getFooterViewType(groupPosition: Int): Int {
        return 0
    }


    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.child_relation_project
    }


    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {

    }


    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        holder.apply {
            // Group 0 gets the viewable-projects title, and every other group gets the
            // no-permission title.
            containerView.txtTitleName.text = if (groupPosition == 0) {
                "可查看项目"
            } else {
                "无权限项目"
            }
        }
    }


    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        // When the data is null, nothing is bound, and a recycled row keeps its previous name and
        // click listener.
        relatedProjectInfos?.apply {
            val project: PermissionPro = if (groupPosition == 0) {
                withPermissionPro[childPosition]
            } else {
                withoutPermissionPro[childPosition]
            }

            holder.containerView.txtProjectName.text = project.projectName

            // No check on the group here, so projects without permission are also opened from this
            // adapter.
            holder.itemView.singleClick {
                mContext.startActivity(ProjectDetailActivity.open(mContext,
                        project.projectId,
                        project.projectName))
            }
        }
    }


    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {

    }


    override fun getHeaderLayout(viewType: Int): Int {
        return viewType
    }


    override fun getFooterLayout(viewType: Int): Int {
        return viewType
    }


    override fun getChildLayout(viewType: Int): Int {
        return viewType
    }
}
