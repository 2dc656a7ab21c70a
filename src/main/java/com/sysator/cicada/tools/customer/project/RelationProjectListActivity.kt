/*
 * Shows a customer's related projects as a list split into two groups: projects the user has
 * permission for, and projects without permission. The customer id travels in the launching
 * Intent, is read lazily and handed to the presenter, and the presenter's result comes back
 * through responseCustomerRelationProjects. That callback builds a grouped adapter that reads
 * straight from the received RelatedProjectInfo. Group 0 maps to withPermissionPro and group 1 to
 * withoutPermissionPro. Each group has a header and no footer, and rows in group 0 are the only
 * ones that open the project detail page.
 */
package com.sysator.cicada.tools.customer.project

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.PermissionPro
import com.sysator.cicada.tools.customer.RelatedProjectInfo
import kotlinx.android.synthetic.main.activity_reation_project_list.*

/**
 * 客户-关联项目列表
 */
class RelationProjectListActivity : PresenterActivity<RelationProjectListContract.Presenter>(), RelationProjectListContract.View {

    companion object {
        private const val KEY_CUSTOMER_ID = "customer_id"

        /**
         * Builds the Intent that starts this screen with the customer id stored under
         * KEY_CUSTOMER_ID; it only builds the Intent, so the caller still has to start it.
         */
        fun newInstance(context: Context, customerId: String): Intent {
            val intent = Intent(context, RelationProjectListActivity::class.java)
            intent.putExtra(KEY_CUSTOMER_ID, customerId)
            return intent
        }
    }

    private val contentViewLayoutId = R.layout.activity_reation_project_list

    // Read on first access, which is when createPresenter builds the presenter, so the id must
    // already be in the launching Intent by then.
    private val customerId by lazy {
        intent.getStringExtra(KEY_CUSTOMER_ID)
    }

    override fun createPresenter(): RelationProjectListContract.Presenter {
        // The presenter keeps this id and requests the related projects with it.
        return RelationProjectListPresenter(this, RelationProjectListModule(), customerId)
    }

    override fun getContentViewLayoutId(): Int {
        return contentViewLayoutId
    }

    override fun initView() {
        // Turns the left action into a close icon that behaves like the back button.
        iftActionLeft.apply {
            setIcon(0, 14, R.string.icon_close)
            singleClick {
                onBackPressed()
            }
        }
        iftTitle.text = "关联项目"

    }

    // Runs once for each result the presenter delivers. It replaces both the layout manager and
    // the adapter, so a later response rebuilds the whole list instead of merging into it.
    override fun responseCustomerRelationProjects(customerRelationProjects: RelatedProjectInfo) {

        rvOperation.layoutManager = LinearLayoutManager(this)
        rvOperation.adapter = object : GroupedRecyclerViewAdapter(this) {
            // Both groups are always present, so a group with no projects still shows its header
            // because hasHeader returns true.
            override fun getGroupCount(): Int {
                return 2
            }

            override fun getChildrenCount(groupPosition: Int): Int {
                return when (groupPosition) {
                    0 -> customerRelationProjects.withPermissionPro.size
                    1 -> customerRelationProjects.withoutPermissionPro.size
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
                // Layout resource ids double as view types; getHeaderLayout and getChildLayout
                // below return the type unchanged as the layout to inflate.
                return R.layout.customer_reation_project_header
            }

            override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
                return R.layout.customer_reation_project_child
            }

            override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {

            }

            override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
                holder.containerView.apply {
                    findViewById<TextView>(R.id.tvHeaderOperation).apply {
                        // The header text is chosen from the group index, and any index other than
                        // 0 or 1 gets empty text.
                        text = when (groupPosition) {
                            0 -> getString(R.string.calendar_can_operation)
                            1 -> getString(R.string.calendar_can_not_operation)
                            else -> ""
                        }
                    }
                }
            }

            override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {

                // Hides the spacer under the last row of a group. For example, if a group has 3
                // projects, childPosition 2 equals 3 - 1, so its spacer is hidden. Both branches
                // set visibility because recycled holders keep whatever state their previous row
                // left.
                if (childPosition == getChildrenCount(groupPosition) - 1) {
                    holder.containerView.apply {
                        findViewById<View>(R.id.viewSpace).apply {
                            visibility = View.GONE
                        }
                    }
                } else {
                    holder.containerView.apply {
                        findViewById<View>(R.id.viewSpace).apply {
                            visibility = View.VISIBLE
                        }
                    }
                }

                holder.containerView.apply {
                    // Picks the list that matches the group and sets the name color every time, so
                    // a recycled row never keeps the other group's color.
                    var project: PermissionPro = if (groupPosition != 0) {
                        findViewById<TextView>(R.id.tvProjectName).setTextColor(ContextCompat.getColor(this@RelationProjectListActivity, R.color.color75829b))
                        customerRelationProjects.withoutPermissionPro[childPosition]
                    } else {
                        findViewById<TextView>(R.id.tvProjectName).setTextColor(ContextCompat.getColor(this@RelationProjectListActivity, R.color.color22222b))
                        customerRelationProjects.withPermissionPro[childPosition]
                    }
                    findViewById<TextView>(R.id.tvProjectName).apply {
                        text = project.projectName
                    }
                    // only projects the user may view open the detail page
                    holder.itemView.singleClick {
                        // The group is checked when the row is clicked, so rows in group 1 still
                        // get a listener but it does nothing.
                        if (groupPosition == 0) {
                            ProjectDetailInterceptor.goProjectDetailActivity(
                                    this@RelationProjectListActivity,
                                    project.projectId,
                                    project.projectName
                            )
                        }
                    }
                }

            }

            override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {
            }

            // The view type is already a layout id, so it is returned as is; the same holds for
            // the footer and child layouts.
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
    }
}
