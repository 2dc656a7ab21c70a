/*
 * Shows a pull-to-refresh, paged list of approvals for one source type and passes user actions to
 * an ApprovalListContract presenter. The presenter then calls back the show* and response* methods
 * with new data, errors and state changes. The item adapter sits inside a status wrapper, which is
 * what the RecyclerView is given, and that wrapper shows a status view when the list is empty.
 * Rows are found again by approval id, both after presenter callbacks and when a content screen
 * returns, so that a single row can be updated without reloading the whole list.
 */
package com.sysator.cicada.tools.approval.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.ApprovalBean
import com.sysator.cicada.tools.approval.content.showEditDialog
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.autonumber.ChoiceAutoNumberAdapter
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.fragment_approval_list.*

class ApprovalListFragment : PresenterFragment<ApprovalListContract.Presenter>(), ApprovalListContract.View {
    companion object {
        private const val EXTRA_TYPE = "type"
        private const val REQUEST_CONTENT = 1

        /**
         * The type travels in the arguments Bundle, so it is still there when the system recreates
         * the fragment.
         */
        fun newInstance(type: Int): ApprovalListFragment {
            return ApprovalListFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_TYPE, type)
                }
            }
        }
    }

    // Falls back to 1 when there are no arguments or no stored type, and this value also picks the
    // presenter's source type.
    internal val sourceType: Int by lazy {
        arguments?.getInt(EXTRA_TYPE, 1) ?: 1
    }

    internal val adapter by lazy {
        createAdapter()
    }

    private val headerHolder by lazy {
        CacheViewHolder(
            LayoutInflater.from(activityOrThrowable).inflate(
                R.layout.header_approval_list,
                recyclerView,
                false
            )
        )
    }

    // Wraps the item adapter with the count header, which is registered under key 2.
    internal val headerAndFooterWrapper: HeaderAndFooterWrapper<CacheViewHolder> by lazy {
        HeaderAndFooterWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            addHeader(2, headerHolder)
        }
    }
    private val statusWrapper by lazy {
        createStatusWrapper()
    }
    private val filterPopWindow by lazy {
        createFilterPopWindow()
    }

    private val layoutId = R.layout.fragment_approval_list

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lazy mode is requested for every source type except 1.
        setUseLazy(sourceType != 1)
    }

    override fun initView() {
        recyclerView.apply {
            layoutManager = LinearLayoutManager(activityOrThrowable)
            addItemDecoration(createItemDecoration())
            adapter = statusWrapper
        }

        refreshLayout.apply {
            setOnLoadingListener(object : OnPullListener {
                override fun onRefresh(listLoader: AbsRefreshLayout?) {
                    presenter.onRefresh()
                }

                override fun onLoading(listLoader: AbsRefreshLayout?) {
                    // The last item's id and the current item count go to the presenter as the
                    // paging cursor. With 5 items, the index is 4, so the fifth item's id and an
                    // offset of 5 are sent. With an empty list, the index is -1 and falls outside
                    // the range, so the cursor is "". A null id also becomes "".
                    presenter.onLoadMore(
                        when (adapter.itemCount - 1) {
                            in 0 until adapter.itemCount -> adapter[adapter.itemCount - 1].id
                            else -> ""
                        } ?: "",
                        adapter.itemCount
                    )
                }
            })
        }

        iftFloatingAction.let {
            it.setIcon(0, 16, R.string.icon_home_filter)
            it.singleClick {
                presenter.onGetFilters()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        iftFloatingAction.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    override fun createPresenter(): ApprovalListContract.Presenter {
        return ApprovalListPresenter(this, ApprovalListModule(), sourceType)
    }

    override fun showApprovalsCount(count: Int) {
        headerHolder.containerView.findViewById<TextView>(R.id.txtCounter).text = "共" + count + "条审批"
    }

    override fun showRefresh(approvals: List<ApprovalBean>) {
        // Replaces the whole list. The status view is then applied only if the new list is empty.
        adapter.refresh(approvals, null)
        showStatusIf(-2, false)
    }

    override fun showLoadMore(approvals: List<ApprovalBean>) {
        adapter.addAll(approvals)
    }

    override fun showApprovalFilters(
        approvalFilter: ApprovalFilterBean,
        approvalState: FilterItem?,
        approvalType: FilterItem?
    ) {
        filterPopWindow.apply {
            setFilter(
                arrayListOf(
                    approvalFilter.state,
                    approvalFilter.type
                ),
                arrayOf("审批状态", "类型")
            )
            // A filter that has not been chosen yet defaults to NormalFilter("0", ""), so the
            // selector always gets two entries.
            setSelector(
                arrayOf(
                    approvalState ?: NormalFilter("0", ""),
                    approvalType ?: NormalFilter("0", "")
                )
            )
            show()
        }
    }

    override fun showApprovalStateChanged(id: String, state: Int) {
        // indexOfFirst gives -1 when no row has this id, and that case falls to the else branch
        // and changes nothing.
        adapter.indexOfFirst {
            it.id == id
        }.apply index@{
            when (this) {
                in 0 until adapter.itemCount -> adapter[this].apply {
                    this.state = state
                    // Writing the changed item back to its own index is what makes the adapter
                    // redraw that row.
                    adapter[this@index] = this
                }

                else -> Unit
            }
        }
        showStatusIf(-2, false)
    }

    override fun showLoadingView(show: Boolean) {
        // The base loading view appears only while no pull refresh or load-more is running, so two
        // spinners are never shown at once. If refreshLayout is null, the comparison is false and
        // the loading view stays hidden.
        super.showLoadingView(show && refreshLayout?.isRefreshing == false && refreshLayout?.isLoadingMore == false)
        if (show) {
            refreshLayout.onLoadFinished()
        }
    }

    override fun showError(t: Throwable?) {
        when {
            // Error code 90017 only raises a toast and leaves the list as it is.
            t is Http400Exception && t.code == 90017 -> ToastUtils.showToast("该审批已被删除")

            // A network error shows status -5 only when the list is empty, so rows already loaded
            // stay visible.
            t != null && t.isNetWorkError() -> showStatusIf(-5, adapter.isEmpty())

            else -> super.showError(t)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CONTENT -> {
                val id = data?.getStringExtra("id")
                // A missing newState becomes 0, and a missing id becomes null, which matches only
                // a row whose id is also null.
                val newState = data?.getIntExtra("newState", 0) ?: 0
                adapter.indexOfFirst { it.id == id }.apply index@{
                    if (this in 0 until adapter.itemCount) {
                        adapter[this].apply {
                            state = newState
                            adapter[this@index] = this
                        }
                    }
                }
            }
        }
    }

    override fun responseAutoNumberList(id: String, autoNumberList: ArrayList<CaseNumberInfo>) {
        val index = adapter.indexOfFirst { it.id == id }
        if (index in 0 until adapter.itemCount) {
            val approval = adapter[index]
            // The dialog starts with the approval's current custom number, or empty text.
            val holder = activityOrThrowable.showEditDialog(approval.customNumber ?: "") { dialogHolder, dialog ->
                val number = dialogHolder.containerView.findViewById<EditText>(R.id.editName).text.toString()
                dialog.dismiss()
                // The position is looked up again when the user confirms, because the list may
                // have changed while the dialog was open.
                val position = adapter.indexOf(approval)
                if (autoNumberList.isEmpty()) {
                    presenter.approveApproval(id, position)
                } else {
                    // All spaces are removed before sending, so "A 01 2" becomes "A012". When
                    // there are no auto numbers, no number is sent at all.
                    presenter.approveApprovalWithApprovalNumber(id, position, number.replace(" ", ""))
                }
            }
            holder.containerView.findViewById<TextView>(R.id.txtTitle).apply {
                text = "通过审批"
            }
            holder.containerView.findViewById<EditText>(R.id.editName).apply {
                hint = if (autoNumberList.isNotEmpty()) "未输入将自动生成编号" else ""
            }
            holder.containerView.findViewById<IconFontTextView>(R.id.iftName).apply {
                visibility = if (autoNumberList.isNotEmpty()) View.VISIBLE else View.GONE
            }
            holder.containerView.findViewById<LinearLayout>(R.id.llName).apply {
                visibility = View.VISIBLE
            }
            holder.containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).apply {
                visibility = View.GONE
            }
            holder.containerView.findViewById<Space>(R.id.space).apply {
                visibility = View.VISIBLE
            }
            holder.containerView.findViewById<RecyclerView>(R.id.rvAutoNumber).adapter?.let {
                // unwrap adapter wrappers until the ChoiceAutoNumberAdapter is reached
                var wrapped: RecyclerView.Adapter<*>? = it
                // Walks down through the wrapper chain to reach the inner adapter. If the chain
                // ends at anything other than a ChoiceAutoNumberAdapter, the next line throws
                // IllegalStateException. This local adapter hides the fragment's item adapter
                // inside this block.
                while (wrapped is AbsAdapterWrapper<*> && wrapped !is ChoiceAutoNumberAdapter) {
                    wrapped = wrapped.wrappedAdapter
                }
                val adapter = wrapped as? ChoiceAutoNumberAdapter
                    ?: throw IllegalStateException("there are less than 1 ${ChoiceAutoNumberAdapter::class} instance")
                adapter.refresh(autoNumberList, null)
            }
            holder.containerView.findViewById<EditText>(R.id.editName).apply {
                setText(approval.customNumber ?: "")
                // Places the cursor after the prefilled text.
                setSelection(text.length)
            }
            holder.containerView.findViewById<TextView>(R.id.txtPositive).apply {
                setTextColor(ContextCompat.getColor(activityOrThrowable, R.color.colorAccent))
                text = "通过"
            }
            // The watcher is attached after setText, so filling in the starting value does not
            // trigger it.
            holder.containerView.findViewById<EditText>(R.id.editName).addTextChangedListener(createNameWatcher(holder))
        }
    }

    private fun showStatusIf(status: Int, force: Boolean) {
        // Clearing first makes the condition below true, so a forced status always shows. Without
        // force, the status is set only when the list is already empty.
        if (force) adapter.clear()
        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty() || force }
    }
}
