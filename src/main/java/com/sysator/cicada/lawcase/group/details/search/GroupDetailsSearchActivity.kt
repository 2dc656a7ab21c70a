/*
 * Searches a fixed set of projects by keyword. Each edit of the search field resets to page 1,
 * clears the rows and asks the presenter for matches, passing the project ids from the intent. The
 * presenter answers through responseSearchProject or showError. showStatus then picks a status
 * view of the StatusWrapper from whether the adapter is empty: -3 blank, -2 no results, -5 network
 * error. The wrapper reads rv_context while it is built, so it must first be read after the
 * content view exists, which initView does when it attaches it.
 */
package com.sysator.cicada.lawcase.group.details.search

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.RowSpaceDecoration
import com.sysator.cicada.lawcase.list.ProjectListAdapter
import com.sysator.cicada.lawcase.list.projectAt
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

/** Searches the projects of one group by keyword. */
class GroupDetailsSearchActivity : PresenterActivity<IGroupDetailsSearchPresenter>(), IGroupDetailsSearchView {
    /**
     * Empty when the intent carries no EXTRA_IDS. It is passed unchanged with every search
     * request, including retries.
     */
    internal val projectIds by lazy { intent.getStringArrayListExtra(EXTRA_IDS) ?: arrayListOf() }
    internal var keyword = ""
    internal var currentPage = 1

    /**
     * GroupDetailsSearchStatusWrapper reads adapter, keyword, currentPage and projectIds, so these
     * members stay internal.
     */
    internal val adapter: ProjectListAdapter = object : ProjectListAdapter(false) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder = super.onCreateViewHolder(parent, viewType).also { holder ->
            holder.itemView.singleClick {
                // projectAt returns null for a holder outside this adapter's rows, and then the
                // tap does nothing.
                projectAt(parent, this, holder)?.let { ProjectDetailInterceptor.goProjectDetailActivity(this@GroupDetailsSearchActivity, it.id, it.name) }
            }
        }
    }

    /**
     * The lazy initializer is the wrapper builder's invoke. It calls findViewById for rv_context,
     * so a read before the content view is set would find no RecyclerView.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy(GroupDetailsSearchStatusWrapper(this))

    override fun getContentViewLayoutId() = R.layout.activity_group_details_search

    override fun createPresenter(): IGroupDetailsSearchPresenter = GroupDetailsSearchPresenter(this, GroupDetailsSearchModule())

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_left_allow))
            singleClick { onBackPressed() }
        }
        findViewById<RecyclerView>(R.id.rv_context).apply {
            layoutManager = LinearLayoutManager(this@GroupDetailsSearchActivity)
            addItemDecoration(RowSpaceDecoration())
            // This first read builds the status wrapper, and the wrapper, not the bare adapter, is
            // what the RecyclerView shows.
            adapter = statusWrapper
        }
        findViewById<EditText>(R.id.editSearch).apply {
            hint = "项目名称/联系人/公司名"
            singleClick(OpenSearchInputMethodOnClick)
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    // The trimmed text becomes the keyword, so typing "  ab " searches for "ab".
                    keyword = s.trim().toString()
                    currentPage = 1
                    // force clears the old rows, so the blank -3 placeholder replaces the previous
                    // results while the request runs.
                    showStatus(-3, true)
                    // A blank keyword sends no request and leaves the list on the -3 placeholder.
                    if (keyword.isNotEmpty()) presenter.requestSearchProject(keyword, currentPage, projectIds)
                }
            })
        }
    }

    override fun responseSearchProject(projectList: List<ProjectBean>) {
        // Page 1 replaces the rows and any later page is appended.
        if (currentPage == 1) adapter.refresh(projectList) else adapter.addAll(projectList)
        // The -2 empty view is chosen only when no rows came back.
        showStatus(-2, false)
    }

    override fun showError(t: Throwable?) {
        // A network error shows the -5 view, whose retry repeats the same keyword and page; every
        // other error goes to the base handling.
        if (t?.isNetWorkError() == true) showStatus(-5, false) else super.showError(t)
    }

    internal fun showStatus(code: Int, force: Boolean) {
        // Clearing first makes the adapter empty, so the status given by code is applied.
        if (force) adapter.clear()
        statusWrapper.setCurrentStatusIf(code) { adapter.isEmpty() }
    }

    companion object {
        private const val EXTRA_IDS = "projectIds"

        /**
         * Callers must build the intent here, because EXTRA_IDS is private and projectIds reads
         * that same key.
         */
        fun getInstance(context: Context, projectIds: ArrayList<String>): Intent =
            Intent(context, GroupDetailsSearchActivity::class.java).putStringArrayListExtra(EXTRA_IDS, projectIds)
    }
}
