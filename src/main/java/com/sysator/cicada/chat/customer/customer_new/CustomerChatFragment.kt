/*
 * Shows the customer chat history for one project. The project id enters through newInstance's
 * arguments and reaches CustomerChatPresenter in createPresenter. A pull-to-refresh or the retry
 * button calls presenter.getRoomHistoryMsg. The presenter answers either through
 * getRoomHistoryMsg(messages) or through showError, and both end the refresh indicator and switch
 * the MultiStateView to content, empty or error.
 */
package com.sysator.cicada.chat.customer.customer_new

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.kennyc.view.MultiStateView
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.fragment_customer_chat.*

class CustomerChatFragment : PresenterFragment<CustomerChatContact.Presenter>(),
    CustomerChatContact.View, OnPullListener {
    override fun createPresenter(): CustomerChatContact.Presenter {
        val arguments = arguments
        // A fragment created without newInstance has no arguments, so the presenter gets an empty
        // project id.
        val project_id = arguments?.getString(KEY_PROJECT_ID) ?: ""
        return CustomerChatPresenter(this, CustomerChatModule(), project_id)
    }

    override fun getLayoutId() = R.layout.fragment_customer_chat

    companion object {
        private const val KEY_PROJECT_ID = "project_id"
        fun newInstance(projectId: String): CustomerChatFragment {
            val customerChatFragment = CustomerChatFragment()
            val bundle = Bundle()
            bundle.putString(KEY_PROJECT_ID, projectId)
            customerChatFragment.arguments = bundle
            return customerChatFragment
        }
    }

    // The adapter is built lazily on first use, and initView and the result callback then share
    // the same instance.
    private val adapter: CustomerChatAdapter by lazy { CustomerChatAdapter(this) }
    override fun initView() {
        // Only pull-to-refresh is active, which is why onLoading has no work.
        refreshLayout.setPullLoadEnable(false)
        refreshLayout.setOnLoadingListener(this)
        recyclerView.run {
            // The layout is reversed, so position 0 sits at the bottom and later list items stack
            // above it.
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
            val drawableItemDecoration = DrawableItemDecoration(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.shape_divider_file_explorer
                )!!,
                DividerItemDecoration.VERTICAL
            )
            addItemDecoration(drawableItemDecoration)
            adapter = this@CustomerChatFragment.adapter
        }
        iftStatus.setIcon(0, 70, getString(R.string.icon_network_error))
        txtActionMessage.text = getString(R.string.network_error)
        txtAction.text = getString(R.string.retry_loading)
        // Retry sends the same request as a pull-to-refresh.
        txtAction.singleClick { presenter.getRoomHistoryMsg() }
        iftEmpty.setIcon(0, 70, getString(R.string.icon_no_notification))
        txtEmptyMessage.text = "暂无沟通消息"
        txtEmptyMessage2.visibility = View.VISIBLE
        txtEmptyMessage2.text = "前往web端发送客户沟通"
    }

    override fun onRefresh(listLoader: AbsRefreshLayout) {
        presenter.getRoomHistoryMsg()
    }

    override fun getRoomHistoryMsg(messages: ArrayList<NewImMessage>) {
        // Once the view is destroyed the synthetic view lookup returns null, so a late response
        // returns here without touching any views.
        if(refreshLayout==null)return
        refreshLayout.onLoadFinished()
        // The whole list is replaced with the new messages, not appended to.
        adapter.refresh(messages, null)
        if (!messages.isNullOrEmpty()) {
            msvState.viewState = MultiStateView.VIEW_STATE_CONTENT
        } else {
            msvState.viewState = MultiStateView.VIEW_STATE_EMPTY
        }
    }

    override fun showError(t: Throwable?) {
        if(refreshLayout==null)return
        refreshLayout.onLoadFinished()
        // Only network errors show the error page with its retry button. Any other failure goes to
        // the base class handling.
        if (t?.isNetWorkError() == true) {
            msvState.viewState = MultiStateView.VIEW_STATE_ERROR
        } else {
            super.showError(t)
        }
    }

    override fun onLoading(listLoader: AbsRefreshLayout) {
    }
}
