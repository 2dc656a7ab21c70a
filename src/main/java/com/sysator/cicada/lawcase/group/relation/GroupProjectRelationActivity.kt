/*
 * Lists the projects of the group passed in the launch intent, loaded page by page, and lets the
 * user relate chosen projects to that group. Pull-to-refresh and onResume reload page 1, and
 * load-more raises the shared page counter before each request. responseProjectList reads that
 * counter to decide whether to replace or append the list. A StatusWrapper around the adapter
 * shows an error view (-5), an empty view (-2) or a blank placeholder (-3). Success, or ids
 * returned from the search screen, ends the activity with RESULT_OK.
 */
package com.sysator.cicada.lawcase.group.relation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.group.relation.search.SearchProjectToRelationActivity
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.TitleAndMessageSingleButtonDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

class GroupProjectRelationActivity : PresenterActivity<IGroupProjectRelationPresenter>(), IGroupProjectRelationView {

    companion object {
        private const val GROUP_BEAN = "GROUP_BEAN"
        const val SELECT_PROJECT_ID = "SELECT_PROJECT_ID"
        /**
         * Request code for the search screen; onActivityResult only handles results that carry
         * this code.
         */
        private const val SEARCH_RELATION = 275

        /**
         * initView reads GROUP_BEAN back from these extras; without it groupBean stays null and
         * every list or relation request is skipped.
         */
        fun getInstance(context: Context, groupBean: GroupBean): Intent {
            val intent = Intent(context, GroupProjectRelationActivity::class.java)
            intent.putExtras(Bundle().apply { putParcelable(GROUP_BEAN, groupBean) })
            return intent
        }
    }

    override fun getContentViewLayoutId(): Int
        = R.layout.activity_group_project_relation
    /**
     * Project ids sent to the presenter and returned to the caller. In this file it is only filled
     * from the search result, but internal lets other code in the module change it.
     */
    internal val selectedProject = arrayListOf<String>()
    /**
     * Shared between the request paths and responseProjectList, which uses the current value to
     * pick replace or append, so it must match the request the response belongs to.
     */
    private var page = 1
    private var groupBean: GroupBean? = null
    private val adapter by lazy { ProjectRelationAdapter(this) }

    override fun initView() {
        intent.extras?.let {
            if (it.containsKey(GROUP_BEAN)) {
                groupBean = it.getParcelable(GROUP_BEAN)
            }
        }

        findViewById<IconFontTextView>(R.id.iftTitle).text = "选择项目"
        findViewById<TextView>(R.id.tv_selected).text = "已选择：0"
        groupBean?.let {
            findViewById<TextView>(R.id.tv_relation_to).text = "关联至：${it.name}"
        }
        findViewById<IconFontTextView>(R.id.iftActionLeft).run {
            setIcon(0, 16, R.string.icon_close)
            singleClick {
                finish()
            }
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).run {
            setIcon(0, 16, R.string.icon_search)
            singleClick {
                groupBean?.let {
                    startActivityForResult(SearchProjectToRelationActivity.getInstance(this@GroupProjectRelationActivity,
                            it), SEARCH_RELATION)
                }
            }
        }
        findViewById<Button>(R.id.btn_relation).run {
            singleClick {
                when {
                    // An empty selection opens a notice dialog instead of sending a relation
                    // request with no ids.
                    selectedProject.size == 0 -> TitleAndMessageSingleButtonDialog
                            .newInstance("提示", "您还没有选择关联的项目,无法进行关联", "确定")
                            .setOnClickListener(ConfirmClickListener())
                            .show(supportFragmentManager, null)
                    else -> groupBean?.id?.let {
                        presenter.requestProjectToGroupRelation(it, selectedProject)
                    }
                }
            }
        }
        initRecyclerAdapter()
    }

    override fun onResume() {
        super.onResume()

        // Runs every time the activity returns to the foreground, so the list is always reloaded
        // from page 1.
        groupBean?.id?.let {
            page = 1
            presenter.requestProjectList(it, page)
        }
    }

    private fun initRecyclerAdapter() {
        val recyclerView = findViewById<RecyclerView>(R.id.rv_context)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(ProjectItemDecoration())
        val wrapper = StatusWrapper<CacheViewHolder>()
        wrapper.client = adapter

        // Network-error view. Retry switches to the blank status -3 with force, hiding the error,
        // and then reloads page 1.
        wrapper.addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                    .setIcon(0, 70, getString(R.string.icon_network_error))
            containerView.findViewById<TextView>(R.id.txtActionMessage)
                    .text = getString(R.string.network_error)
            containerView.findViewById<Button>(R.id.txtAction).run {
                text = getString(R.string.retry_loading)
                singleClick {
                    showStatus(-3, false)
                    groupBean?.id?.let {
                        page = 1
                        presenter.requestProjectList(it, page)
                    }
                }
            }
        })

        // Empty view, shown when status -2 is set while the list has no items.
        wrapper.addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                    .setIcon(0, 70, getString(R.string.icon_no_project))
            containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "还没有相关项目~"
            containerView.findViewById<TextView>(R.id.txtEmptyMessage2).run {
                visibility = View.VISIBLE
                text = "请前往”项目>新建”后再进行操作"
            }
        })

        wrapper.addStatusView(-3, CacheViewHolder(Space(this)))

        // Starts on the blank placeholder, so neither the empty view nor the error view appears
        // before the first response.
        wrapper.currentStatus = -3
        recyclerView.adapter = wrapper
        findViewById<RefreshLayout>(R.id.rl_context).run {
            setOnLoadingListener(object : OnPullListener {
                override fun onRefresh(listLoader: AbsRefreshLayout) {
                    groupBean?.id?.let {
                        page = 1
                        presenter.requestProjectList(it, page)
                    }
                }

                override fun onLoading(listLoader: AbsRefreshLayout) {
                    groupBean?.id?.let {
                        // Load-more asks for the next page; e.g. after page 2, page becomes 3 and
                        // the response is appended.
                        page += 1
                        presenter.requestProjectList(it, page)
                    }
                }
            })
        }
    }

    override fun showLoadingView(show: Boolean) {
        // The base spinner is shown only when no pull gesture is running. show=true during a
        // refresh passes false, and a missing layout also gives false through the == true check.
        super.showLoadingView(show && findViewById<RefreshLayout>(R.id.rl_context)?.run {
            !isLoadingMore && !isRefreshing
        } == true)
        if (!show) {
            // Hiding the loading state also ends any refresh or load-more animation in the pull
            // layout.
            findViewById<RefreshLayout>(R.id.rl_context)?.onLoadFinished()
        }
    }

    override fun showError(t: Throwable?) {
        // Network failures force the error view even over a list that already has items; every
        // other error goes to the base handling.
        if (t != null && t.isNetWorkError()) {
            showStatus(-5, true)
        } else {
            super.showError(t)
        }
    }

    override fun showStatus(status: Int, force: Boolean) {
        val recyclerView = findViewById<RecyclerView>(R.id.rv_context)
        // The status is applied only when force is set or the wrapped list is empty. For example,
        // showStatus(-2, false) with three items loaded keeps the list.
        recyclerView.adapter?.findWrapped<StatusWrapper<*>>()?.setCurrentStatusIf(status) {
            force || recyclerView.adapter?.findWrapped<AutoRefreshAdapter<*, *>>()?.isEmpty() == true
        }
    }

    internal fun setSelectedChanged() {
        var size = 0
        // Counts the items flagged isSelected in the adapter, not the size of selectedProject.
        for (project in adapter) {
            if (project.isSelected) {
                size++
            }
        }
        findViewById<TextView>(R.id.tv_selected).text = "已选择：$size"
    }

    override fun createPresenter(): IGroupProjectRelationPresenter = GroupProjectRelationPresenter(this, GroupProjectRelationModule())

    override fun responseProjectToGroupRelation(isSuccess: Boolean) {
        if (isSuccess) {
            gotoPreActivity()
        }
    }

    override fun responseProjectList(projects: List<ProjectBean>) {
        // Page 1 replaces the whole list and redraws it; any later page is appended to the items
        // already shown.
        when (page) {
            1 -> {
                with(adapter) {
                    refresh(projects, null)
                    notifyDataSetChanged()
                }
            }
            else -> adapter.addAll(projects)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Only an OK result from the search screen is handled here; anything else goes to the
            // base implementation.
            resultCode == Activity.RESULT_OK && requestCode == SEARCH_RELATION -> {
                data?.extras?.let {
                    if (it.containsKey(SELECT_PROJECT_ID)) {
                        // Ids picked in search are added to the current selection, and the
                        // activity finishes at once without a relation request of its own.
                        it.getStringArrayList(SELECT_PROJECT_ID)?.let { ids ->
                            selectedProject.addAll(ids)
                        }
                        gotoPreActivity()
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun gotoPreActivity() {
        // The launching intent is reused as the result, so it still carries GROUP_BEAN. Ids are
        // added only when something is selected.
        if (selectedProject.isNotEmpty()) {
            intent.putExtras(Bundle().apply { putStringArrayList(SELECT_PROJECT_ID, selectedProject) })
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Walks down the chain of adapter wrappers until an adapter of type [T] is found.
     */
    private inline fun <reified T : Any> RecyclerView.Adapter<*>.findWrapped(): T {
        var current: RecyclerView.Adapter<*>? = this
        while (current is AbsAdapterWrapper<*> && current !is T) {
            current = current.wrappedAdapter
        }
        // The loop stops at the first adapter of type T or at the first adapter that is not a
        // wrapper. In the second case the cast yields null and the exception is thrown.
        return current as? T
                ?: throw IllegalStateException("there are less than 1 ${T::class} instance")
    }
}
