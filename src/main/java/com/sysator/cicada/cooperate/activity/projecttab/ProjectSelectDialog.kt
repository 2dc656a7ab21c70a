/*
 * Shows a dialog that lists the projects of one group and lets the user toggle which are linked,
 * then reports the changes. The groupId of the ProjectFilter passed to newInstance is loaded
 * through the presenter, and onSimpleProjectLoaded stores both the beans and a snapshot of each
 * project's loaded link status. Row clicks flip linkStatus on the bean, the search box filters the
 * cached list by name, and the confirm button compares current against snapshot status. It then
 * hands the link and unlink id lists to linkBlock before closing.
 */
package com.sysator.cicada.cooperate.activity.projecttab

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.cooperate.activity.projectlist.ProjectListContract
import com.sysator.cicada.cooperate.activity.projectlist.ProjectListModule
import com.sysator.cicada.cooperate.activity.projectlist.ProjectListPresenter
import com.sysator.cicada.cooperate.entity.GroupStatisticsResponse
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.cooperate.entity.RecordListResponse
import com.sysator.cicada.cooperate.net.ProjectRecordBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

import kotlinx.android.synthetic.main.dialog_select_project.*

class ProjectSelectDialog : PresenterDialogFragment(), ProjectListContract.View {

    // Called on confirm with the ids to link first and the ids to unlink second; if it is null,
    // confirming only closes the dialog.
    var linkBlock: ((link: ArrayList<String>, unlink: ArrayList<String>) -> Unit)? = null
    override fun getLayoutId(): Int = R.layout.dialog_select_project

    private val presenter by lazy {
        ProjectListPresenter(this, ProjectListModule())
    }

    // Link status of each project keyed by projectId, as last loaded; it is the baseline the
    // confirm handler compares against and is rebuilt on every load.
    val cacheStatus = hashMapOf<String, Int>()

    // Full loaded list; search results and the confirm diff are both derived from it, while the
    // adapter only holds the filtered subset.
    private val cachedProject = arrayListOf<ProjectRecordBean>()

    private val projectListAdapter =
        object : AutoRefreshAdapter<CacheViewHolder, ProjectRecordBean>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_project_coop_select,
                    parent,
                    false
                )
                return CacheViewHolder(view)
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                // Uses adapterPosition rather than the bound position so the item matches the
                // holder's current place after updates.
                val item = get(holder.adapterPosition)
                holder.containerView.findViewById<TextView>(R.id.tvName).text = item.projectName
                holder.itemView.isActivated = item.linkStatus == 1
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).apply {
                    isActivated = item.linkStatus == 1
                    replaceIcon(0, getString(if (isActivated) R.string.icon_checked else R.string.icon_unchecked))
                }
                // Alternates divider insets: row 0 gets 52dp left and 36dp right, row 1 gets 36dp
                // left and 52dp right, and so on.
                if (position % 2 == 0) {
                    (holder.containerView.findViewById<View>(R.id.divider).layoutParams
                            as ConstraintLayout.LayoutParams)
                        .leftMargin = WindowUtils.dip2Px(52F)
                    (holder.containerView.findViewById<View>(R.id.divider).layoutParams
                            as ConstraintLayout.LayoutParams)
                        .rightMargin = WindowUtils.dip2Px(36F)
                } else {
                    (holder.containerView.findViewById<View>(R.id.divider).layoutParams
                            as ConstraintLayout.LayoutParams)
                        .leftMargin = WindowUtils.dip2Px(36F)
                    (holder.containerView.findViewById<View>(R.id.divider).layoutParams
                            as ConstraintLayout.LayoutParams)
                        .rightMargin = WindowUtils.dip2Px(52F)
                }
                holder.itemView.singleClick {
                    get(holder.adapterPosition).let {
                        // Toggles between 1 (linked) and 0; any other loaded value becomes 1 on
                        // the first click.
                        it.linkStatus = if (it.linkStatus == 1) 0 else 1
                        updateButton()
                        // Rebinds just this row so its activated state and check icon follow the
                        // new status.
                        notifyItemChanged(holder.adapterPosition)
                    }
                }
            }

            // Parses the string projectId into a number to serve as the row's item id.
            override fun getItemId(position: Int): Long = get(position).projectId.toLong()

        }
    // Lazy because it reads rvProject, which exists only once the view is inflated; it is first
    // touched when initView sets it as the adapter.
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(projectListAdapter)
            // Status -2 is the empty-search view, set by refreshAdapter when the filtered list is
            // empty.
            addStatusView(
                -2,
                GlobeStatusViewHolder.globalEmptyHolder(rvProject).apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                        .setIcon(0, 70, R.string.icon_no_search_result)
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "无搜索结果"
                })
            // Status -5 carries a retry button that switches to the blank -3 state and reloads the
            // same group.
            addStatusView(
                -5,
                GlobeStatusViewHolder.globalSingleActionHolder2(rvProject).apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                        .setIcon(0, 70, getString(R.string.icon_network_error))
                    containerView.findViewById<TextView>(R.id.txtActionMessage).text =
                        getString(R.string.network_error)
                    containerView.findViewById<Button>(R.id.txtAction).apply {
                        text = getString(R.string.retry_loading)
                        singleClick {
                            showStatus(-3)
                            filter?.groupId?.let { presenter.loadSimpleProject(it) }
                        }
                    }
                })
            addStatusView(-3, CacheViewHolder(Space(activityOrThrowable)))
            // Starts on the blank Space view until the first load result arrives.
            setCurrentStatus(-3)
        }
    }
    private val filter: ProjectFilter? by lazy {
        arguments?.getParcelable(FILTER)
    }

    private fun updateButton() {
        // Counts linked projects across the whole cached list, not only the ones visible under the
        // current search; with 3 linked the button shows that count in parentheses.
        val size = cachedProject.count { it.linkStatus == 1 }
        btnConfirm.apply {
            if (size == 0) {
                text = "确认"
            } else {
                text = "关联（$size）"
            }
        }
    }

    private fun showStatus(status: Int) {
        // Switching is guarded by whether the adapter has no items.
        statusWrapper.setCurrentStatusIf(status) {
            projectListAdapter.isEmpty()
        }
    }

    override fun getWindowToken(): EditText = etSearch
    override fun initView() {
        tvTitle.text = getString(R.string.link_project)
        iftClose.singleClick {
            dismissAllowingStateLoss()
        }
        rvProject.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = statusWrapper
        }
        // Filtering runs on every edit: a case-sensitive substring match on projectName, where an
        // empty query keeps every project.
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val collection = cachedProject.filter {
                    it.projectName.contains(s?.toString() ?: "")
                }
                refreshAdapter(collection.toCollection(arrayListOf()))
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
        })
        refreshLayout.apply {
            setOnLoadingListener(object : OnPullListener {
                override fun onRefresh(listLoader: AbsRefreshLayout?) {
                    // Pull-to-refresh reloads the group; the result replaces cachedProject and
                    // cacheStatus, so toggles not yet confirmed are discarded.
                    filter?.groupId?.let { presenter.loadSimpleProject(it) }
                }

                override fun onLoading(listLoader: AbsRefreshLayout?) {
                }
            })
            // The list is loaded in one request, so load-more paging is turned off.
            setPullLoadEnable(false)
        }
        btnConfirm.singleClick {
            // Collect the projects whose link status differs from the loaded one
            val link = arrayListOf<String>()
            val unlink = arrayListOf<String>()
            cachedProject.forEach {
                // Projects with no baseline entry are never reported.
                if (cacheStatus.containsKey(it.projectId).not()) {
                    return@forEach
                }
                val item1 = cacheStatus[it.projectId]
                val item2 = it.linkStatus
                // Only projects whose status changed are reported: loaded 1 and now 0 goes to
                // unlink, loaded 0 and now 1 goes to link, and unchanged ones are left out.
                if (item1 == null || item1 != item2) {
                    if (it.linkStatus == 0) {
                        unlink.add(it.projectId)
                    } else {
                        link.add(it.projectId)
                    }
                }
            }
            linkBlock?.invoke(link, unlink)
            dismissAllowingStateLoss()
        }
        // Initial load; nothing is requested when there is no filter or no groupId, leaving the
        // blank status shown.
        filter?.groupId?.let { presenter.loadSimpleProject(it) }
    }

    override fun refreshData(t: RecordListResponse?) {
    }

    override fun addMoreData(t: RecordListResponse?) {
    }

    // A null result empties both the list and the baseline.
    override fun onSimpleProjectLoaded(t: ArrayList<ProjectRecordBean>?) {
        cachedProject.clear()
        t?.let { cachedProject.addAll(t) }
        cacheStatus.clear()
        t?.forEach {
            cacheStatus[it.projectId] = it.linkStatus
        }
        // Reapplies the current search text so a reload keeps the user's filter.
        refreshAdapter(cachedProject.filter {
            it.projectName.contains(etSearch.text?.toString() ?: "")
        }.toCollection(arrayListOf()))
    }

    // Shared by search and load: it replaces the adapter data, shows the empty view when nothing
    // matches, and refreshes the confirm label.
    private fun refreshAdapter(t: ArrayList<ProjectRecordBean>?) {
        projectListAdapter.refresh(t ?: arrayListOf(), null)
        statusWrapper.setCurrentStatusIf(-2) {
            projectListAdapter.isEmpty()
        }
        updateButton()
    }

    override fun showGroupStatistics(t: GroupStatisticsResponse?) {
    }

    override fun linkSuccess() {

    }


    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(show)
        // When loading finishes, the pull-to-refresh indicator is stopped as well.
        if (show.not()) {
            refreshLayout.onLoadFinished()
        }
    }

    override fun subscribePresenter() {
        super.subscribePresenter()
        // Ties the presenter's subscription to the base class lifecycle hooks.
        presenter.subscribe()
    }

    override fun unsubscribePresenter() {
        super.unsubscribePresenter()
        presenter.unSubscribe()
    }

    companion object {
        private const val FILTER = "filter"
        /**
         * The filter is passed through arguments so the lazy filter property can read it back
         * after the fragment is recreated.
         */
        fun newInstance(filter: ProjectFilter) = ProjectSelectDialog().apply {
            arguments = bundleOf(FILTER to filter)
        }
    }
}
