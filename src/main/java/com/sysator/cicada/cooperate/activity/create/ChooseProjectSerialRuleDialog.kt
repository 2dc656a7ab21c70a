/*
 * Shows a dialog that fetches the auto-numbering rules for a category and law firm, lists them,
 * and hands the tapped rule to a listener before closing. newInstance packs the ids and an
 * optional current choice into the arguments, and initView attaches the status wrapper and starts
 * the fetch. Results fill the adapter, while StatusWrapper switches between a blank placeholder,
 * an empty message and a network-error view with a retry button, keyed by the ints -3, -2 and -5.
 */
package com.sysator.cicada.cooperate.activity.create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.FinanceService
import com.sysator.cicada.view.iconfont.IconFontTextView
import io.reactivex.subscribers.DisposableSubscriber

class ChooseProjectSerialRuleDialog : PresenterDialogFragment() {

    companion object {
        private const val KEY_CATEGORY_ID = "category_id"
        private const val KEY_LAW_FIRM_ID = "law_firm_id"
        private const val KEY_SELECT_AUTO_NUMBER = "select_auto_number"

        /**
         * The ids and the optional current selection go into the arguments Bundle and are read
         * back lazily below; a null selectAutoNumber yields a null selectedId.
         */
        fun newInstance(
            categoryId: String, lawFirmID: String,
            selectAutoNumber: CaseNumberInfo? = null
        ): ChooseProjectSerialRuleDialog {
            val bundle = Bundle()
            bundle.putString(KEY_CATEGORY_ID, categoryId)
            bundle.putString(KEY_LAW_FIRM_ID, lawFirmID)
            bundle.putParcelable(KEY_SELECT_AUTO_NUMBER, selectAutoNumber)
            return ChooseProjectSerialRuleDialog().also {
                it.arguments = bundle
            }
        }
    }
    /**
     * Set through setResultListener; if it is never set, tapping a row only dismisses the dialog.
     */
    private var block: ((autoNumber:CaseNumberInfo) -> Unit)? = null

    fun setResultListener(block: (autoNumber:CaseNumberInfo) -> Unit) {
        this.block = block
    }

    private val financeService = ServiceFactory.create(FinanceService::class.java)
    /**
     * Holds the in-flight request so that a retry or onDestroyView can dispose it before a new
     * request starts or the view goes away.
     */
    private var fetchSubscriber: DisposableSubscriber<ArrayList<CaseNumberInfo>>? = null
    private val categoryId: String? by lazy {
        arguments?.getString(KEY_CATEGORY_ID)
    }
    private val lawFirmId: String? by lazy {
        arguments?.getString(KEY_LAW_FIRM_ID)
    }
    /**
     * Only the id of the passed-in selection is kept, and each bound row is compared to it to mark
     * the current choice.
     */
    private val selectedId: String? by lazy {
        arguments?.getParcelable<CaseNumberInfo?>(KEY_SELECT_AUTO_NUMBER)?.id
    }

    private val adapter = object : AutoRefreshAdapter<CacheViewHolder, CaseNumberInfo>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return CacheViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_coop_approval_process, parent, false)
            )
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            get(position).let { item ->
                holder.containerView.findViewById<TextView>(R.id.tvApprovalName).let { view ->
                    view.text = item.content
                }
                holder.itemView.apply {
                    // Activated state and the iftSelected icon both follow the same id match, so
                    // the rows marked as chosen are the ones whose id equals selectedId.
                    isActivated = item.id == selectedId
                }
                if (item.id == selectedId) {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftSelected).let { view ->
                        view.visibility = View.VISIBLE
                    }
                } else {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftSelected).let { view ->
                        view.visibility = View.GONE
                    }
                }
                // The listener receives the bound item before the dialog dismisses itself.
                holder.itemView.singleClick {
                    block?.invoke(item)
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Built lazily because it calls requireView(). It is first touched in initView when it is set
     * as the RecyclerView adapter, after the view exists; touching it earlier would throw.
     */
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().also { statusWrapper ->
            statusWrapper.client = adapter
            // Status -3 maps to an empty Space, the blank state that is made current at the end of
            // this block while the first fetch runs.
            statusWrapper.addStatusView(-3, CacheViewHolder(Space(context)))
            GlobeStatusViewHolder.apply {
                requireView().findViewById<RecyclerView>(R.id.rvSerialRule).let { recyclerView ->
                    this.globalSingleActionHolder2(recyclerView).also { holder ->
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftStatus).let { iconFontTextView ->
                            iconFontTextView.setIcon(0, 70, R.string.icon_network_error)
                        }
                        holder.containerView.findViewById<TextView>(R.id.txtActionMessage).let { textView ->
                            textView.text = getString(R.string.network_error)
                        }
                        holder.containerView.findViewById<Button>(R.id.txtAction).let { button ->
                            button.text = getString(R.string.retry_loading)
                        }

                        // Retry first asks for the blank -3 state, which only takes effect while
                        // the list has no rows, and then fetches again.
                        holder.containerView.findViewById<Button>(R.id.txtAction).singleClick {
                            showStatusIf(-3, false)
                            fetchSerialRule()
                        }

                        statusWrapper.addStatusView(-5, holder)
                    }
                }
                requireView().findViewById<RecyclerView>(R.id.rvSerialRule).let { recyclerView ->
                    this.globalEmptyHolder((recyclerView)).also { holder ->
                        holder.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).let { iconFontTextView ->
                            iconFontTextView.setIcon(0, 70, R.string.icon_no_search_result)
                        }
                        holder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).let { textView ->
                            textView.text = "无符合要求的编号规则,您也可以手动输入一个编号"
                        }

                        // Status -2 is the empty-result view, reached from onNext when the
                        // refreshed list has no rows.
                        statusWrapper.addStatusView(-2, holder)
                    }
                }
            }
            statusWrapper.setCurrentStatus(-3)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_choose_project_serial_rule
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tvTitle).also { textView ->
            textView.text = getString(R.string.select_project_auto_number_rule)
        }
        requireView().findViewById<IconFontTextView>(R.id.iftClose).let { iconFontTextView ->
            iconFontTextView.singleClick {
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvSerialRule).also { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = statusWrapper
            // The fetch starts only after the wrapper is attached, so status changes from the
            // response land on a list that is already shown.
            fetchSerialRule()
        }
    }

    /**
     * A network failure switches to the retry view (-5), but only while no rows are loaded. Any
     * other error, or a null one, goes to the base class handling.
     */
    override fun showError(t: Throwable?) {
        if (t != null && t.isNetWorkError()) {
            showStatusIf(-5, false)
        } else {
            super.showError(t)
        }
    }

    /**
     * Missing category or law-firm ids are sent as empty strings. The chain retries through
     * RetryFilterFun, unwraps the body with HttpBodyFun and applies SchedulersTransformer before
     * delivering to the subscriber. Disposing the prior subscriber first keeps one request active
     * at a time.
     */
    private fun fetchSerialRule() {
        fetchSubscriber?.dispose()
        fetchSubscriber = financeService.requestAutoNumberList(categoryId ?: "", lawFirmId ?: "")
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribeWith(object : DisposableSubscriber<ArrayList<CaseNumberInfo>>() {
                override fun onComplete() {
                }

                // A null list leaves the current rows and status untouched. Otherwise the rows are
                // replaced, and the empty view shows only if the new list has no rows.
                override fun onNext(t: ArrayList<CaseNumberInfo>?) {
                    adapter.let { adapter ->
                        if (t != null) {
                            adapter.refresh(t, null)
                            showStatusIf(-2, false)
                        }
                    }
                }

                override fun onError(t: Throwable?) {
                    showError(t)
                }
            })
    }

    /**
     * Disposing before super stops late callbacks from touching the adapter or status views after
     * the view is gone.
     */
    override fun onDestroyView() {
        fetchSubscriber?.dispose()
        fetchSubscriber = null
        super.onDestroyView()
    }

    /**
     * With force, the adapter is cleared first, so the predicate is true and the status is
     * applied. Without force, the status applies only while the adapter holds no rows. Every call
     * here passes false, so a loaded list stays visible.
     */
    private fun showStatusIf(status: Int, force: Boolean) {
        if (force)
            adapter.clear()
        statusWrapper.setCurrentStatusIf(status) {
            adapter.isEmpty() || force
        }
    }
}
