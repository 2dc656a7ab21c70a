package com.sysator.cicada.cooperate.activity.approval2.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.cooperate.activity.approval2.detail.FinanceOperateDialog
import com.sysator.cicada.cooperate.entity.ApprovalRecordV2
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.filter.FilterPopWindow
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

/**
 * 审批列表，[sourceType] 由参数 [EXTRA_TYPE] 传入，默认为 1
 * */
class ApprovalListFragmentV2 : PresenterFragment<ApprovalListContractV2.Presenter>(), ApprovalListContractV2.View {

    /**
     * Falls back to 1 when there are no arguments or no "type" entry. newInstance is the only
     * place shown that sets this entry.
     */
    internal val sourceType by lazy {
        arguments?.getInt(EXTRA_TYPE, 1) ?: 1
    }

    /**
     * Item handlers such as ApprovalItemClick reach this fragment back through the adapter's
     * factory, which is why the adapter is built with a scope holding this fragment.
     */
    internal val adapter by lazy { ApprovalListAdapter(ApprovalListAdapter.Scope(this)) }

    /**
     * The header is inflated with the RecyclerView as parent but not attached to it. It calls
     * requireView(), so the first access must come after the view has been created.
     */
    private val headerHolder by lazy {
        CacheViewHolder(
            LayoutInflater.from(activityOrThrowable).inflate(
                R.layout.header_approval_list,
                requireView().findViewById(R.id.recyclerView), false
            )
        )
    }

    /**
     * Puts the approval adapter behind a single header, registered under key 2, which holds the
     * record counter.
     */
    internal val headerAndFooterWrapper by lazy {
        HeaderAndFooterWrapper<CacheViewHolder>().also {
            it.setClient(adapter)
            it.addHeader(2, headerHolder)
        }
    }

    private val statusWrapper by lazy(ApprovalStatusWrapperFactory(this))

    private val filterPopWindow by lazy(FilterPopWindowFactory(this))

    // Presenter access for the list item handlers
    internal val listPresenter: ApprovalListContractV2.Presenter
        get() = presenter

    override fun getLayoutId() = R.layout.fragment_approval_list
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the default source type 1 leaves useLazy off; every other type turns it on.
        this.useLazy = sourceType != 1
    }

    override fun initView() {


        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(activityOrThrowable)
            addItemDecoration(DividerItemDecoration(activityOrThrowable, DividerItemDecoration.VERTICAL))
            // The adapter shown here is statusWrapper, not the approval adapter itself. Row
            // positions seen by view holders are therefore outer positions that must be mapped
            // back, as ApprovalItemClick does.
            adapter = statusWrapper
        }

        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnLoadingListener(object : OnPullListener {
            override fun onLoading(listLoader: AbsRefreshLayout?) {
                presenter.onLoadMore()
            }

            override fun onRefresh(listLoader: AbsRefreshLayout?) {
                // Load-more is turned back on before each refresh, because onAllRecordLoaded turns
                // it off once the last page has arrived.
                requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setPullLoadEnable(true)
                presenter.onRefresh()
            }
        })

        requireView().findViewById<IconFontTextView>(R.id.iftFloatingAction).apply {
            setIcon(0, 16, R.string.icon_home_filter)
            singleClick { presenter.onGetFilters() }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The floating filter button follows the fragment's hidden state, so it disappears while
        // another fragment is shown.
        requireView().findViewById<View>(R.id.iftFloatingAction).visibility = if (hidden) View.GONE else View.VISIBLE
    }

    override fun createPresenter(): ApprovalListContractV2.Presenter = ApprovalListPresenterV2(this, ApprovalListModuleV2(), sourceType)

    override fun showApprovalsCount(count: Int) {
        // For example, a count of 5 shows "共5条审批".
        headerHolder.containerView.findViewById<TextView>(R.id.txtCounter).text = "共${count}条审批"
    }

    override fun showRefresh(approvals: List<ApprovalRecordV2>, my_pending_approve_count: Int?, my_create_approve_count: Int?) {
        // The pending and created counts are ignored here. Status -2 is applied only if the list
        // is still empty after the refresh, since force is false.
        adapter.refresh(approvals, null)
        showStatusIf(-2, false)
    }

    override fun showLoadMore(approvals: List<ApprovalRecordV2>, my_pending_approve_count: Int?, my_create_approve_count: Int?) {
        // Appends the next page; the counts are ignored here as well.
        adapter.addAll(approvals)
    }

    override fun showApprovalFilters(approvalFilter: ApprovalFilterBeanV2, approvalState: FilterItem?, approvalType: FilterItem?) {
        filterPopWindow.run {
            setFilter(
                arrayListOf(approvalFilter.state, approvalFilter.type),
                arrayOf("审批状态", "审批类型")
            )
            // When no state or type is selected yet, NormalFilter("0", "") is used for it, so both
            // filter tabs always have a selector.
            setSelector(arrayOf(approvalState ?: NormalFilter("0", ""), approvalType ?: NormalFilter("0", "")))
        }
        filterPopWindow.show()
    }

    override fun onAllRecordLoaded() {
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setPullLoadEnable(false)
    }

    override fun onPassProjectInfoLoaded(pair: Triple<String?, String?, Boolean>, projectId: String?, id: String?) {
        val dialog = FinanceOperateDialog.newInstance(
            null,
            true,
            true,
            false,
            pair.second,
            null,
            pair.first,
            "通过审批",
            getString(R.string.please_select_serial_number_rule_project)
        )
        // The dialog's first three values and the given projectId and id are passed to the
        // presenter. The fourth value is dropped.
        dialog.callBack = { first, second, third, _ ->
            presenter.updateProjectSnAndPassApproval(
                first,
                second,
                third,
                projectId,
                id
            )
        }
        dialog.show(childFragmentManager, FinanceOperateDialog::class.java.simpleName)
    }

    override fun showApprovalStateChanged(id: String, state: Int) {
        presenter.onRefresh()
    }

    override fun showLoadingView(show: Boolean) {
        // The fragment's own loading view is shown only when the refresh layout is neither
        // refreshing nor loading more, so a pull gesture shows only its own indicator.
        super.showLoadingView(show
                && requireView().findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing == false
                && requireView().findViewById<RefreshLayout>(R.id.refreshLayout)?.isLoadingMore == false)

        if (!show) {
            // Hiding always ends the refresh layout's refresh and load-more states, whichever one
            // started the request.
            requireView().findViewById<RefreshLayout>(R.id.refreshLayout).onLoadFinished()
        }
    }

    override fun showError(t: Throwable?) {
        when {
            // Code 90017 gets a "deleted" toast. A network error forces status -5 only when the
            // list is empty, so a non-empty list stays as it is. Every other error goes to the
            // base class.
            t is Http400Exception && t.code == 90017 -> ToastUtils.showToast("该审批已被删除")
            t != null && t.isNetWorkError() -> {
                showStatusIf(-5, adapter.isEmpty())
            }
            else -> {
                super.showError(t)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            resultCode != Activity.RESULT_OK -> {}
            // Only a RESULT_OK result for REQUEST_CONTENT is handled. If the extras are missing,
            // newState defaults to 0.
            requestCode == REQUEST_CONTENT -> {
                val id = data?.getStringExtra("id")
                val newState = data?.getIntExtra("newState", 0)

                // If no row has the returned id, index is -1 and nothing changes.
                val index = adapter.indexOfFirst {
                    it.id == id
                }
                when {
                    index >= 0 -> {
                        val item = adapter[index]
                        adapter[index] = item
                        // A matched record with a known id and state triggers a full refresh
                        // through the presenter, rather than a single-row update.
                        if (id != null && newState != null) showApprovalStateChanged(id, newState)
                    }
                }
            }
        }
    }

    /**
     * With force true, the list is cleared first, so the status is always set. With force false,
     * the status is set only if the list is already empty. For example, showStatusIf(-5, false) on
     * a list of 3 rows does nothing.
     */
    internal fun showStatusIf(status: Int, force: Boolean) {
        if (force) adapter.clear()
        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty() || force }
    }

    companion object {
        private const val EXTRA_TYPE = "type"
        private const val REQUEST_CONTENT = 1

        fun newInstance(type: Int) = ApprovalListFragmentV2().apply {
            arguments = Bundle().apply { putInt(EXTRA_TYPE, type) }
        }
    }
}
