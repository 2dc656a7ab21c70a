/*
 * Shows a bottom sheet listing a project's invoices or incomes, lets the user tick several of them
 * and hands the ticked items back through a callback. The caller builds it with newInstance and
 * sets resultListener. initView wires the buttons and list, then starts loadItems. The loaded list
 * is pre-ticked from the ids in the arguments, and the rows toggle membership in checkedFinance.
 * Confirm passes that same list to resultListener.
 */
package com.sysator.cicada.cooperate.activity.createfinance

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment.FinanceType
import com.sysator.cicada.cooperate.entity.FinanceIncome
import com.sysator.cicada.cooperate.entity.FinanceInvoice
import com.sysator.cicada.cooperate.entity.FinanceItem
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.iconfont.IconFontTextView

import io.reactivex.disposables.Disposable
import io.reactivex.subscribers.DisposableSubscriber

class ChooseInvoiceDialog : PresenterDialogFragment() {

    companion object {
        /**
         * The finance type decides which endpoint loadItems calls, and arrayId gives the ids to
         * show as already ticked. A null arrayId is read back as an empty list.
         */
        fun newInstance(title: String, type: FinanceType, projectId: String, arrayId: ArrayList<String>?): ChooseInvoiceDialog {
            val args = Bundle().apply {
                putString(TITLE, title)
                putSerializable(TYPE, type)
                putString(PROJECT_ID, projectId)
                putStringArrayList(FINANCE_ITEM_ID, arrayId)
            }
            return ChooseInvoiceDialog().apply {
                arguments = args
            }
        }

        private const val TITLE = "title"
        private const val TYPE = "type"
        private const val PROJECT_ID = "project_id"
        private const val FINANCE_ITEM_ID = "finance_item_id"
    }

    private val financeAdapter by lazy { InvoiceAdapter() }
    private val title by lazy { arguments?.getString(TITLE) ?: "" }
    /**
     * The cast is not null-safe, so the dialog has to be created through newInstance or the first
     * read of type throws.
     */
    private val type by lazy { arguments?.getSerializable(TYPE) as FinanceType }
    private val projectId by lazy { arguments?.getString(PROJECT_ID) ?: "" }
    /**
     * Only membership is checked against these ids, so duplicates in the list have no extra
     * effect.
     */
    private val financeItemId by lazy { arguments?.getStringArrayList(FINANCE_ITEM_ID) ?: ArrayList<String>() }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = title
        requireView().findViewById<TextView>(R.id.btnCancel) singleClick {
            dismiss()
        }
        requireView().findViewById<DrawIconFontTextView>(R.id.iftClose) singleClick {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.btnConfirm) singleClick {
            // Confirm with nothing ticked shows a toast prompt built from the title and keeps the
            // dialog open.
            if (checkedFinance.isEmpty()) {
                ToastUtils.showToast("请$title")
                return@singleClick
            }
            // The listener gets the dialog's own checkedFinance list, not a copy. If no listener
            // is set, confirm just dismisses.
            resultListener?.invoke(checkedFinance)
            dismiss()
        }

        requireView().findViewById<RecyclerView>(R.id.rvItems).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            // The wrapper, not the item adapter, is attached, so the empty and placeholder status
            // views can replace the rows.
            it.adapter = statusWrapper
        }

        loadItems()
    }

    /**
     * Set this before the user confirms, because it is read only when the confirm button is
     * clicked.
     */
    var resultListener: ((checkedFinance: ArrayList<FinanceItem>) -> Unit)? = null
    /**
     * This holds the ticked items. It is seeded in onNext and toggled by row clicks, and the rows
     * compare against it with contains.
     */
    private var checkedFinance = ArrayList<FinanceItem>()
    /**
     * Kept so onDestroyView can cancel a request that is still running.
     */
    private var loadDisposable: Disposable? = null

    // Status -2 shows the empty view, -3 a blank placeholder while loading
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(financeAdapter)

            // requireView is called here, so the wrapper must first be touched only after the view
            // exists. initView is the first place that reads it.
            val emptyStatusView = GlobeStatusViewHolder.globalEmptyHolder(requireView().findViewById(R.id.rvItems))
            emptyStatusView.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 108, R.string.icon_no_search_result)
            emptyStatusView.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无可关联的${type.typeName}"
            addStatusView(-2, emptyStatusView)

            addStatusView(-3, CacheViewHolder(Space(requireContext())))

            // The list starts on the blank placeholder until a response or an error arrives.
            setCurrentStatus(-3)
        }
    }

    private fun loadItems() {
        // Only INVOICE and INCOME start a request. With any other type nothing loads and the
        // placeholder stays.
        if (type == FinanceType.INVOICE) {
            loadDisposable = NetRequestFactory.createCooperateProjectService().fetchProjectFianceInvoice(projectId, 1)
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .map(ApiRequestWrapFun())
                    .compose(SchedulersTransformer())
                    .subscribeWith(object : DisposableSubscriber<ArrayList<FinanceInvoice>>() {
                        override fun onComplete() {
                        }

                        override fun onError(t: Throwable) {
                            // Any failure that survives the retry filter shows the same empty view
                            // as an empty result.
                            statusWrapper.setCurrentStatus(-2)
                        }

                        override fun onNext(list: ArrayList<FinanceInvoice>?) {
                            // Matching items are ticked before refresh, so the first bind already
                            // shows their check marks. For example, ids [a, c] against invoices a,
                            // b, c tick a and c.
                            list?.forEach { if (financeItemId.contains(it.invoiceId)) checkedFinance.add(it) }
                            financeAdapter.refresh(list ?: ArrayList(), null)
                            // The empty view is chosen only when the refreshed adapter holds no
                            // rows. A null list is treated as empty.
                            statusWrapper.setCurrentStatusIf(-2) { financeAdapter.size == 0 }
                        }
                    })
        } else if (type == FinanceType.INCOME) {
            loadDisposable = NetRequestFactory.createCooperateProjectService().fetchProjectFianceIncome(projectId, 1)
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .map(ApiRequestWrapFun())
                    .compose(SchedulersTransformer())
                    .subscribeWith(object : DisposableSubscriber<ArrayList<FinanceIncome>>() {
                        override fun onComplete() {
                        }

                        override fun onError(t: Throwable) {
                            statusWrapper.setCurrentStatus(-2)
                        }

                        override fun onNext(list: ArrayList<FinanceIncome>?) {
                            // This is the same pre-ticking as the invoice branch, matched on
                            // incomeId.
                            list?.forEach { if (financeItemId.contains(it.incomeId)) checkedFinance.add(it) }
                            financeAdapter.refresh(list ?: ArrayList(), null)
                            statusWrapper.setCurrentStatusIf(-2) { financeAdapter.size == 0 }
                        }
                    })
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.attributes = dialog?.window?.attributes?.apply {
            // The height is 80% of the screen. A 2000 px screen gives a 1600 px dialog, anchored
            // to the bottom at full width.
            height = (WindowUtils.getScreenHeight(requireContext()) * 0.8f).toInt()
            width = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.BOTTOM
        }

        dialog?.window?.setBackgroundDrawable(ResourcesCompat.getDrawable(requireContext().resources, R.drawable.bg_coop_simple_input_dialog, requireContext().theme))
    }

    override fun onDestroyView() {
        // Disposing stops a late response from touching the adapter and wrapper after the view is
        // gone. Nulling the field lets a new load replace it cleanly.
        loadDisposable?.dispose()
        loadDisposable = null
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.dialog_coop_select_finance

    /**
     * The rows read and change the outer checkedFinance directly, which is why this is an inner
     * class.
     */
    inner class InvoiceAdapter : AutoRefreshAdapter<CacheViewHolder, FinanceItem>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_choose_invoice, parent, false))
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val item = get(position)
            holder.containerView.findViewById<TextView>(R.id.tvInvoiceName).text = item.name
            holder.containerView.findViewById<TextView>(R.id.tvInvoiceValue).text = item.value
            // Both the check icon and the activated state follow membership, so a recycled row is
            // reset either way. INVISIBLE keeps the icon's space so the text does not shift.
            if (checkedFinance.contains(item)) {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftChecked).visibility = View.VISIBLE
                holder.itemView.isActivated = true
            } else {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftChecked).visibility = View.INVISIBLE
                holder.itemView.isActivated = false
            }

            holder.itemView singleClick {
                // The position is read at click time from adapterPosition rather than the bound
                // position, because the row may have moved since it was bound.
                if (checkedFinance.contains(get(holder.adapterPosition))) {
                    checkedFinance.remove(get(holder.adapterPosition))
                    // Rebinding this row redraws its check icon and activated state to match the
                    // new membership.
                    notifyItemChanged(holder.adapterPosition)
                } else {
                    checkedFinance.add(get(holder.adapterPosition))
                    notifyItemChanged(holder.adapterPosition)
                }
            }
        }
    }
}
