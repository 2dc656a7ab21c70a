/*
 * Shows approvals of one type, marks the one chosen before, and passes the tapped approval to a
 * listener before closing. newInstance stores the type and the selected id as arguments, which the
 * lazy fields read back. The presenter loads the list in onStart and on each pull-to-refresh, then
 * calls showApprovalList, showError or onLoadEmptyFinish, and every one of these stops the refresh
 * spinner. The adapter sits inside a StatusWrapper, which can show a blank loading view, a
 * network-error view with retry, or an empty view in its place.
 */
package com.sysator.cicada.cooperate.activity.chooseapproval

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.cooperate.activity.create.ApprovalType
import com.sysator.cicada.cooperate.entity.ApprovalDetail
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

import kotlinx.android.synthetic.main.activity_coop_choose_approval.*

import java.util.ArrayList

class ChooseApprovalDialog : PresenterDialogFragment(), ChooseApprovalContract.View {


    private val presenter: ChooseApprovalPresenter by lazy {
        ChooseApprovalPresenter(this, ChooseApprovalModule())
    }

    private val type: Int by lazy {
        // Falls back to -1 when there are no arguments or the key is missing, and that -1 still
        // goes to loadApprovalList unchanged.
        arguments?.getInt(EXTRA_APPROVAL_TYPE, -1) ?: -1
    }

    private val selectedId: String? by lazy {
        arguments?.getString(EXTRA_SELECTED_APPROVAL)
    }

    private val adapter = ApprovalAdapter()

    // Status views: -3 loading placeholder, -5 network error with retry, -2 empty list
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            addStatusView(-3, CacheViewHolder(Space(context)))
            addStatusView(-5, GlobeStatusViewHolder
                    .globalSingleActionHolder2(rvApproval).apply {
                        this.containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                                .setIcon(0, 70, R.string.icon_network_error)
                        this.containerView.findViewById<TextView>(R.id.txtActionMessage).run {
                            text = getString(R.string.network_error)
                        }
                        this.containerView.findViewById<Button>(R.id.txtAction).run {
                            singleClick(this) {
                                // Retry puts back the blank placeholder, but only while the
                                // adapter is still empty, then subscribes the presenter again.
                                showStatusIf(-3, false)
                                presenter.subscribe()
                            }
                            text = getString(R.string.retry_loading)
                        }
                    })
            addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(rvApproval))
            setCurrentStatus(-3)
        }
    }

    override fun unsubscribePresenter() {
        presenter.unSubscribe()
    }

    override fun subscribePresenter() {
        presenter.subscribe()
    }

    private var block: ((ApprovalDetail) -> Unit)? = null

    fun setResultListener(block: (ApprovalDetail) -> Unit) {
        this.block = block
    }

    /**
     * With force false, the status view shows only while the adapter holds no items, so a failed
     * refresh leaves a list that is already shown. With force true, the items are cleared first,
     * so the status always shows.
     */
    private fun showStatusIf(status: Int, force: Boolean) {
        if (force) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty() || force }
    }

    override fun initView() {
        tvTitle.text = getString(R.string.select_approval)
        singleClick(iftClose) { dismissAllowingStateLoss() }
        rvApproval.layoutManager = LinearLayoutManager(rvApproval.context)
        rvApproval.adapter = statusWrapper
        // Only pull-to-refresh is used: load-more is turned off and onLoading does nothing.
        refreshLayout.setPullLoadEnable(false)
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(listLoader: AbsRefreshLayout?) {
                presenter.loadApprovalList(type)
            }

            override fun onLoading(listLoader: AbsRefreshLayout?) {
            }

        })
    }

    override fun onLoadEmptyFinish() {
        refreshLayout.onLoadFinished()
    }

    override fun onStart() {
        super.onStart()
        // Reloads each time the dialog starts, in addition to the subscribe call made through
        // subscribePresenter.
        presenter.loadApprovalList(type)
    }

    override fun showError(t: Throwable?) {
        // For example, a network error on an empty list shows the -5 retry view, while the same
        // error during a refresh of ten items keeps the items. Any other error, or a null one,
        // goes to the base class.
        if (t != null && t.isNetWorkError) {
            showStatusIf(-5, false)
        } else {
            super.showError(t)
        }
        refreshLayout.onLoadFinished()
    }

    override fun showApprovalList(approvalList: ArrayList<ApprovalDetail>) {
        // Replaces all items, then shows the -2 empty view only when the new list has no entries.
        adapter.refresh(approvalList, null)
        statusWrapper.setCurrentStatusIf(-2) { approvalList.isEmpty() }
        refreshLayout.onLoadFinished()
    }

    override fun getLayoutId(): Int = R.layout.activity_coop_choose_approval

    private inner class ApprovalAdapter : AutoRefreshAdapter<CacheViewHolder, ApprovalDetail>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder
                = CacheViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_coop_approval_process, parent, false))

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            get(position).run {
                holder.containerView.findViewById<TextView>(R.id.tvApprovalName).text = name
                // The activated state and the check icon both depend on the id matching
                // selectedId. When selectedId is null, only an item whose id is also null matches.
                holder.itemView.isActivated = id == selectedId
                if (id == selectedId) {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftSelected)
                            .visibility = View.VISIBLE
                } else {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftSelected).visibility = View.GONE
                }
                // The click handler is set again on every bind and captures the item bound at that
                // moment. Nothing reaches the caller if no listener was set, but the dialog still
                // closes.
                singleClick(holder.itemView) {
                    block?.invoke(this)
                    dismissAllowingStateLoss()
                }
            }
        }

    }

    companion object {

        const val EXTRA_APPROVAL_TYPE = "approval_type"

        const val EXTRA_SELECTED_APPROVAL = "selected_approval"

        /**
         * Stores the numeric code from type.type. selectedApproval may be null, which leaves every
         * row unmarked unless a row's own id is null.
         */
        fun newInstance(type: ApprovalType, selectedApproval: String?): ChooseApprovalDialog {
            val bundle = Bundle().apply {
                putInt(EXTRA_APPROVAL_TYPE, type.type)
                putString(EXTRA_SELECTED_APPROVAL, selectedApproval)
            }
            return ChooseApprovalDialog().apply {
                arguments = bundle
            }
        }

    }

}
