/*
 * Shows the receipt records that can be linked to an invoice as a checkable list and returns the
 * chosen ones to the caller. The presenter is built from the project and invoice ids in the
 * intent, and records arrive through responseIncomeRecord, which fills the adapter and reveals the
 * confirm button. Tapping a row toggles it in selectedIds, which starts as the caller's list.
 * Confirming sets RESULT_OK with selectedIds under RESPONSE_SELECTED_IDS. A StatusWrapper around
 * the adapter swaps in network-error or empty views.
 */
package com.sysator.cicada.tools.finance.invoice.associated

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.finance.invoice.AssociatedReceiptsBean
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 发票-关联收款
 */
class AssociatedReceiptsActivity : PresenterActivity<AssociatedReceiptsContract.Presenter>(), AssociatedReceiptsContract.View {

    /**
     * Starts as the list passed to getIntent and is changed in place by row clicks, so the
     * confirmed result holds both preselected and newly ticked entries.
     */
    private val selectedIds by lazy { intent.getParcelableArrayListExtra<AssociatedReceiptsBean>(KEY_SELECTED_IDS) }

    override fun getContentViewLayoutId(): Int = R.layout.activity_recycler_view

    private val adapter = object : AutoRefreshAdapter<CacheViewHolder, AssociatedReceiptsBean>() {
        override fun onCreateViewHolder(parent: ViewGroup, type: Int): CacheViewHolder = CacheViewHolder(layoutInflater.inflate(R.layout.item_associated_receipts, parent, false))
        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val bean = this[position]
            (holder.containerView.findViewById(R.id.txtName) as TextView).text = "金额：${FormatNumber.addThousandSeparator(bean.incomeMoney)}元"
            (holder.containerView.findViewById(R.id.txtSource) as TextView).text = "付款方：${if (!bean.payName.isNullOrEmpty()) bean.payName else "无"}"
            // Selection is read at bind time, so a row's colour and check icon only change when it
            // is rebound.
            val hasId = hasId(bean.id)
            (holder.containerView.findViewById(R.id.iftCompleteStatus) as IconFontTextView).setTextColor(ContextCompat.getColor(this@AssociatedReceiptsActivity, if (hasId) R.color.colorAccent else R.color.colorLightGray))
            (holder.containerView.findViewById(R.id.iftCompleteStatus) as IconFontTextView).replaceIcon(0, getString(if (hasId) R.string.icon_checked_round else R.string.icon_unchecked_round))
            holder.itemView.singleClick {
                val id = bean.id
                if (hasId(id)) {
                    // Matches by id rather than by the bean's own equality, so a preselected entry
                    // parcelled in by the caller is still found and removed.
                    val index = selectedIds.indexOfFirst { it.id == id }
                    if (index != -1) selectedIds.removeAt(index)
                } else {
                    selectedIds.add(bean)
                }
                // Rebinds just this row so its check icon and colour follow the toggled state.
                notifyItemChanged(position)
            }
        }
    }
    /**
     * Lazy because findViewById needs the content view; it is first used in initView. Status ids
     * -5 and -2 are the ones showError and responseIncomeRecord switch to.
     */
    private val wrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            addStatusView(-5, GlobeStatusViewHolder.globalNetworkError(findViewById<RecyclerView>(R.id.recyclerView)))
            addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(findViewById<RecyclerView>(R.id.recyclerView)).apply {
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无可关联收款"
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_record)
            })
        }
    }

    /**
     * The project and invoice ids come from the extras written by getIntent; the invoice id may be
     * null.
     */
    override fun createPresenter(): AssociatedReceiptsContract.Presenter {
        return AssociatedReceiptsPresenter(
                view = this,
                module = AssociatedReceiptsModule(),
                projectId = intent.getStringExtra(KEY_PROJECT_ID),
                invoiceId = intent.getStringExtra(KEY_INVOICE_ID)
        )
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(0, 14, R.string.icon_close)
        findViewById<IconFontTextView>(R.id.iftActionLeft).singleClick { onBackPressed() }
        findViewById<IconFontTextView>(R.id.iftTitle).text = "关联收款"
        findViewById<IconFontTextView>(R.id.iftActionRight).setIcon(0, 18, R.string.icon_ensure)
        findViewById<IconFontTextView>(R.id.iftActionRight).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        findViewById<IconFontTextView>(R.id.iftActionRight).singleClick {
            // 返回已选择的收款
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(RESPONSE_SELECTED_IDS, selectedIds))
            onBackPressed()
        }
        // The confirm button stays hidden until responseIncomeRecord gets a non-empty list, so
        // nothing can be confirmed before records load or when there are none.
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.GONE
        // 列表
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DrawableItemDecoration(ContextCompat.getDrawable(this, R.drawable.shape_divider_file_explorer)!!, 1))
        recyclerView.adapter = wrapper
    }

    /**
     * A network error hides confirm and always switches to the network-error view (the predicate
     * is constant true), skipping super; a null or any other error goes to super.showError.
     */
    override fun showError(t: Throwable?) {
        t?.also {
            if (isNetWorkError(it)) {
                findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.GONE
                wrapper.run { setCurrentStatusIf(-5) { true } }
                return
            }
        }
        super.showError(t)
    }

    /**
     * Compares ids only, so a bean from the loaded list counts as selected if the caller passed
     * any bean with the same id.
     */
    private fun hasId(id: String): Boolean = selectedIds.any { it.id == id }

    override fun responseIncomeRecord(datas: ArrayList<AssociatedReceiptsBean>) {
        adapter.refresh(datas, null)
        if (datas.size > 0) {
            findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.VISIBLE
        } else {
            findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.GONE
        }
        // Switching to the empty view is conditioned on adapter.isEmpty through showStatus.
        showStatus(-2)
    }

    /**
     * With clearData true the adapter is emptied first, so the isEmpty condition passed to the
     * wrapper then holds.
     */
    private fun showStatus(status: Int, clearData: Boolean = false) {
        if (clearData) adapter.clear()
        wrapper.setCurrentStatusIf(status) { adapter.isEmpty }
    }

    companion object {
        /** 返回已选择的收款  */
        const val RESPONSE_SELECTED_IDS = "selected_ids"
        private const val KEY_PROJECT_ID = "project_id"
        private const val KEY_SELECTED_IDS = "selected_ids"
        private const val KEY_INVOICE_ID = "invoice_id"
        /**
         * Uses startActivity, so the caller gets no result back; callers that need the selection
         * should launch getIntent for a result.
         */
        fun open(context: Context, projectId: String, invoiceId: String?, selected: ArrayList<AssociatedReceiptsBean>) {
            context.startActivity(getIntent(context, projectId, invoiceId, selected))
        }

        fun getIntent(context: Context, projectId: String, invoiceId: String?, selected: ArrayList<AssociatedReceiptsBean>): Intent
                = Intent(context, AssociatedReceiptsActivity::class.java)
                .putExtra(KEY_PROJECT_ID, projectId)
                .putExtra(KEY_INVOICE_ID, invoiceId)
                .putParcelableArrayListExtra(KEY_SELECTED_IDS, selected)
    }
}
