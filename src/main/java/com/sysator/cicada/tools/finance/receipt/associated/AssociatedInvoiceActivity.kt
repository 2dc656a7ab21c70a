/*
 * Lets the user tick invoices to associate with a project, starting from a selection passed in the
 * launching intent and handing the edited selection back as an activity result. The presenter is
 * built from the project and income ids in the intent, and its list arrives in
 * responseIncomeRecord, which fills the adapter and asks the status wrapper for the empty view.
 * Each row toggles its invoice in selectedIds by id and rebinds itself, while the confirm button
 * returns that same list. A network error clears the rows and shows a retry view that calls
 * subscribe again.
 */
package com.sysator.cicada.tools.finance.receipt.associated

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import com.sysator.cicada.tools.finance.receipt.AssociatedInvoiceBean
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.activity_recycler_view.*
import kotlinx.android.synthetic.main.item_associated_invoice.view.*

class AssociatedInvoiceActivity : PresenterActivity<AssociatedInvoiceContract.Presenter>(), AssociatedInvoiceContract.View {

    companion object {
        private val KEY_PROJECT_ID = "project_id"
        private val KEY_SELECTED_IDS = "selected_ids"
        private val KEY_INCOME_ID = "income_id"

        const val RESPONSE_SELECTED_IDS = "selected_ids"

        /**
         * This uses startActivity, so no result comes back; a caller that needs
         * RESPONSE_SELECTED_IDS has to start getIntent for a result itself.
         */
        fun open(context: Context, projectId: String, incomeId: String?, selected: ArrayList<AssociatedInvoiceBean>) {
            context.startActivity(getIntent(context, projectId, incomeId, selected))
        }

        fun getIntent(context: Context, projectId: String, incomeId: String?, selected: ArrayList<AssociatedInvoiceBean>): Intent =
            Intent(context, AssociatedInvoiceActivity::class.java)
                    .putExtra(KEY_PROJECT_ID, projectId)
                    .putExtra(KEY_INCOME_ID, incomeId)
                    .putParcelableArrayListExtra(KEY_SELECTED_IDS, selected)
    }

    // The list is read from the intent once, on first use, then row clicks change it in place and
    // confirm returns it, so it always holds the current selection.
    internal val selectedIds by lazy { intent.getParcelableArrayListExtra<AssociatedInvoiceBean>(KEY_SELECTED_IDS) }

    override fun createPresenter(): AssociatedInvoiceContract.Presenter {
        return AssociatedInvoicePresenter(this, AssociatedInvoiceModule(), intent.getStringExtra(KEY_PROJECT_ID), intent.getStringExtra(KEY_INCOME_ID))
    }

    override fun getContentViewLayoutId() = R.layout.activity_recycler_view

    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_close)

        iftActionLeft.singleClick {
            onBackPressed()
        }

        iftTitle.text = "关联发票"
        iftActionRight.setIcon(0, 18, R.string.icon_ensure)
        iftActionRight.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))

        iftActionRight.singleClick {
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(RESPONSE_SELECTED_IDS, selectedIds))
            onBackPressed()
        }
        // The confirm button stays hidden until responseIncomeRecord gets at least one invoice,
        // and it is hidden again on a network error.
        iftActionRight.visibility = View.GONE

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DrawableItemDecoration(ContextCompat.getDrawable(this, R.drawable.shape_divider_file_explorer)!!, RecyclerView.VERTICAL))
        // The wrapper, not the adapter, is attached so that its registered status views can stand
        // in for the rows.
        recyclerView.adapter = wrapper
    }

    private val adapter = object : AutoRefreshAdapter<CacheViewHolder, AssociatedInvoiceBean>() {

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): CacheViewHolder {
            return CacheViewHolder(layoutInflater.inflate(R.layout.item_associated_invoice, parent, false))
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val bean = this[position]
            holder.containerView.txtName.text = bean.getMessage()
            // This value only sets the icon and colour; the click handler checks hasId again
            // because the selection may change after binding.
            val hasId = hasId(bean.id)
            holder.containerView.iftCompleteStatus.setTextColor(ContextCompat.getColor(this@AssociatedInvoiceActivity, if (hasId) R.color.colorAccent else R.color.colorLightGray))
            holder.containerView.iftCompleteStatus.replaceIcon(0, getString(if (hasId) R.string.icon_checked_round else R.string.icon_unchecked_round))
            holder.itemView.singleClick {
                val id = bean.id
                if (hasId(id)) {
                    // Removal matches by id rather than by object, since beans unparcelled from
                    // the intent need not be the same instances as the loaded ones; with selected
                    // ids [a, b], clicking b gives index 1 and leaves [a].
                    val index = selectedIds.indexOfFirst { it.id == id }
                    if (index != -1)
                        selectedIds.removeAt(index)
                } else
                    selectedIds.add(bean)
                // The position is the one captured at bind time; rebinding it redraws the tick
                // from the updated selection.
                notifyItemChanged(position)
            }
        }
    }

    override fun showError(t: Throwable?) {
        if (t != null && t.isNetWorkError()) {
            iftActionRight.visibility = View.GONE
            // Passing true clears the adapter first, so the empty check in showStatus passes and
            // view -5 replaces any old rows.
            showStatus(-5, true)
        } else super.showError(t)
    }

    // Built lazily on first access, which happens in initView once the layout and recyclerView
    // exist.
    private val wrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
                containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
                containerView.findViewById<Button>(R.id.txtAction).singleClick {
                    // The status is switched to -3 before subscribing again, so the error view
                    // goes away while the retry runs.
                    showStatus(-3)
                    presenter.subscribe()
                }
            })
            addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无可关联发票"
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_record)
            })
        }
    }

    internal fun hasId(id: String?): Boolean {
        // Matching is by id only, so a null id matches a selected bean whose id is also null.
        return selectedIds.any { it.id == id }
    }

    override fun responseIncomeRecord(datas: ArrayList<AssociatedInvoiceBean>) {
        adapter.refresh(datas, null)
        if (datas.size > 0)
            iftActionRight.visibility = View.VISIBLE
        else
            iftActionRight.visibility = View.GONE
        // Status -2 is the empty view registered above; showStatus asks for it together with an
        // adapter.isEmpty() check.
        showStatus(-2)
    }

    // The wrapper gets the status plus a lambda that checks whether the adapter is empty, and flag
    // lets callers clear the rows first so that check is true.
    private fun showStatus(status: Int, flag: Boolean = false) {
        if (flag)
            adapter.clear()
        wrapper.setCurrentStatusIf(status) {
            adapter.isEmpty()
        }
    }
}
