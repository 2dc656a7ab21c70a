/*
 * Shows one kind of finance management record as a paged list with pull-to-refresh, and leaves row
 * binding, result handling and filter loading to subclasses. The kind comes from the fragment
 * arguments as one of the TYPE_ constants. It is sent with the page, keyword and filters on every
 * presenter request. The stored filters and keyword are the shared state: a filter change, keyword
 * change, refresh or successful pass or reject all restart from page 1 through requestList, while
 * load-more raises currentPage and asks for the next page. The adapter reads data for its item
 * count and hands each row to bindItemContent.
 */
package com.sysator.cicada.tools.financemanage

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.necer.ncalendar.utils.Utils
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.FilterGroup
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.tools.financemanage.bean.ContractManageBean
import com.sysator.cicada.tools.financemanage.bean.IncomeManageBean
import com.sysator.cicada.tools.financemanage.bean.InvoiceManageBean
import com.sysator.cicada.tools.financemanage.bean.PayManageBean
import com.sysator.cicada.tools.financemanage.bean.StampManageBean
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.refresh.RefreshLayout

import java.util.ArrayList

import kotlin.Pair

/**
 * E is the row type kept in data; subclasses decide how an E is drawn in bindItemContent.
 */
abstract class FinanceManageListFragment<E> :
        PresenterFragment<FinanceManageContract.Presenter>(), FinanceManageContract.View {
    /**
     * Stays TYPE_CONTRACT unless the arguments carry KEY_FINANCE_TYPE, which initView reads.
     */
    private var financeType = TYPE_CONTRACT
    /**
     * 1-based page index; reset to 1 on every fresh request and only raised by load-more.
     */
    private var currentPage = 1
    /**
     * Last filters set through onFilterChange; null means no filtering and is reused by refresh
     * and reload calls.
     */
    private var filters: Map<String, String>? = null
    /**
     * Backing list for manageAdapter; its size is the item count.
     */
    val data = arrayListOf<E>()
    /**
     * Last keyword set through onKeyWordChange, reused alongside filters on every reload.
     */
    private var currentKey: String? = null
    override fun createPresenter(): FinanceManageContract.Presenter {
        return FinanceManagePresenter(this, FinanceManagerModule())
    }

    /**
     * Reads the list kind from the arguments before anything is requested with it, then wires the
     * list and the pull callbacks.
     */
    override fun initView() {
        arguments?.apply {
            financeType = getInt(KEY_FINANCE_TYPE, TYPE_CONTRACT)
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = manageAdapter
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Adds only a top gap: the first row gets 0 and every later row 12dp, so rows are
                // spaced apart without a gap above the list. A position of -1 during removal also
                // gets 12dp.
                outRect.set(
                        0,
                        Utils.dp2px(requireContext(), if (parent.getChildViewHolder(view).adapterPosition == 0) {
                            0
                        } else {
                            12
                        }).toInt(),
                        0,
                        0
                )
            }
        })
        showLoadingView(false)
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setOnLoadingListener(
                object : OnPullListener {
                    // A pull-down refresh re-runs the current filters and keyword from page 1.
                    override fun onRefresh(p0: AbsRefreshLayout?) {
                        requestList(filters, currentKey)
                    }

                    override fun onLoading(p0: AbsRefreshLayout?) {
                        // The page is raised before the request, so page 2 is asked for after the
                        // first load-more, page 3 after the next, and so on.
                        currentPage += 1
                        presenter.requestList(financeType, currentPage, currentKey, filters)
                    }

                })

    }

    fun retry() {

    }

    protected fun calcTextLine(
        tvProjectNumberLine1: TextView,
        tvProjectNumberLine2: TextView,
        projectNumber: String
    ) {
        // Runs after layout so measuredWidth holds the real width; before layout it would be 0.
        tvProjectNumberLine1.post {
            val textPaint = TextPaint()
            textPaint.color = Color.BLACK
            // Measures with a 14sp paint at the first view's width to find where the text would
            // wrap.
            textPaint.textSize = (WindowUtils.sp2px(requireContext(), 14.0f).toFloat())
            val width = tvProjectNumberLine1.measuredWidth
            val layout = StaticLayout(
                    projectNumber,
                    textPaint,
                    width,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false
            )
            val count = layout.lineCount
            // Text that fits on one line goes to the first view, and the second view is hidden and
            // takes no space.
            if (count == 1) {
                tvProjectNumberLine2.visibility = View.GONE
                tvProjectNumberLine1.text = projectNumber
            } else {
                tvProjectNumberLine2.visibility = View.VISIBLE
                for (i in 0 until count) {
                    // 根据layout以及text统计每行开始和结束的下标
                    val lineStart = layout.getLineStart(i)
                    val lineEnd = layout.getLineEnd(i)
                    when (i) {
                        0 -> tvProjectNumberLine1.text =
                                projectNumber.subSequence(0, lineEnd)
                        1 -> {
                            tvProjectNumberLine2.text =
                                    projectNumber.subSequence(lineStart, lineEnd)
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Syncs the filter groups with the stored filters before handing them to the activity.
     */
    fun onFilterLoaded(filter: ArrayList<FilterGroup>) {
        for (group in filter) {
            // Only groups whose type is a key in filters are touched. All their items are cleared
            // and the one whose id equals the stored value is selected; if no id matches, the
            // group is left with nothing selected.
            if (filters?.containsKey(group.type) == true) {
                group.filterItem.forEach {
                    it.selected = false
                }
                // firstOrNull means that if several items share the id, only the first is marked.
                val selected = group.filterItem.firstOrNull {
                    it.id == filters?.get(group.type)
                }
                selected?.selected = true
            }
        }
        // A date range is passed only when both begin_date and end_date are present and non-null,
        // otherwise null. The result goes to the host only if it is a FinanceManageActivity, and
        // nothing happens under any other host.
        val date = if (filters?.containsKey("begin_date") == true && filters?.get(
                        "begin_date"
                ) != null && filters?.containsKey(
                        "end_date"
                ) == true && filters?.get(
                        "end_date"
                ) != null
        ) {
            Pair(filters?.get("begin_date") ?: "", filters?.get("end_date") ?: "")
        } else {
            null
        }
        (activity as? FinanceManageActivity)?.onFilterLoaded(date, filter)
    }

    /**
     * Every row uses the same layout, and binding is delegated to bindItemContent with the adapter
     * position.
     */
    val manageAdapter: RecyclerView.Adapter<CacheViewHolder> = object : RecyclerView.Adapter<CacheViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_finance_manage_list, parent, false)
            return CacheViewHolder(view)
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            bindItemContent(holder, position)
        }

        override fun getItemCount(): Int {
            return data.size
        }
    }


    abstract fun bindItemContent(holder: CacheViewHolder, position: Int)

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_finance_manange_list
    }

    /**
     * A requested loading view is shown only when the refresh layout is neither refreshing nor
     * loading more, so two spinners never show at once. A false request always hides it.
     */
    override fun showLoadingView(showLoadingView: Boolean) {
        val refreshing = if (showLoadingView) {
            val layout = requireView().findViewById<RefreshLayout>(R.id.refreshLayout)
            val loading = requireView().findViewById<RefreshLayout>(R.id.refreshLayout)
            !(layout == null || layout.isRefreshing) && !(loading == null || loading.isLoadingMore)
        } else {
            false
        }
        super.showLoadingView(refreshing)
        if (showLoadingView) {
            requireView().findViewById<RefreshLayout>(R.id.refreshLayout).onLoadFinished()
        }
    }

    /**
     * Always starts at page 1 and re-enables load-more, because a new first page may have further
     * pages. The arguments are not stored here; onFilterChange and onKeyWordChange store them
     * first.
     */
    fun requestList(filters: Map<String, String>?, keyWord: String?) {
        currentPage = 1
        presenter.requestList(financeType, currentPage, keyWord, filters)
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setPullLoadEnable(true)
    }

    protected fun refresh() {
        requestList(filters, currentKey)
    }

    abstract fun loadFilterData()
    /**
     * Makes the first load with no filters and no keyword once the view exists, since requestList
     * needs requireView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requestList(null, null)
    }

    /**
     * Stores the new filters so later refreshes and load-more requests keep them, then reloads
     * from page 1 with the current keyword.
     */
    fun onFilterChange(it: Map<String, String>) {
        this.filters = it
        requestList(it, currentKey)
    }

    /**
     * Stores the keyword for later refreshes and load-more requests, then reloads from page 1 with
     * the current filters.
     */
    fun onKeyWordChange(keyWord: String?) {
        this.currentKey = keyWord
        requestList(filters, keyWord)
    }

    /**
     * Empty here, so results are ignored unless a subclass overrides this; the same holds for the
     * other list and detail callbacks.
     */
    override fun onStampLoaded(stamps: ListResponse<StampManageBean>, currentPage: Int) {

    }

    override fun onInvoiceLoaded(contracts: ListResponse<InvoiceManageBean>, currentPage: Int) {

    }

    override fun onPayLoaded(contracts: ListResponse<PayManageBean>, currentPage: Int) {

    }

    override fun onIncomeLoaded(contracts: ListResponse<IncomeManageBean>, currentPage: Int) {
    }


    override fun onContractLoaded(contracts: ListResponse<ContractManageBean>, currentPage: Int) {
    }

    /**
     * After a successful reject, reloads from page 1 so the changed record shows with the current
     * filters and keyword.
     */
    override fun onRejectFinanceSuccess() {
        requestList(filters, currentKey)
    }

    override fun onFinanceIncomeDetailLoad(financeIncomeDetail: FinanceIncomeDetail) {

    }

    /**
     * After a successful pass, reloads from page 1 in the same way as a reject.
     */
    override fun onPassFinanceSuccess() {
        requestList(filters, currentKey)
    }

    override fun onStampTypeLoaded(types: List<SingleItemBean>) {

    }

    /**
     * The TYPE_ values are the Int kinds passed to presenter.requestList, and KEY_FINANCE_TYPE is
     * the argument key that initView reads them from.
     */
    companion object {
        val KEY_FINANCE_TYPE = "key_finance_type"
        val TYPE_CONTRACT = 0
        val TYPE_INVOICE = 1
        val TYPE_PAY = 2
        val TYPE_INCOME = 3
        val TYPE_STAMP = 4
    }
}
