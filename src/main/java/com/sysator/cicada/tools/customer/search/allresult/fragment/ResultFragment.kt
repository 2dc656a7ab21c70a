/*
 * Shows one page-by-page list of customers for a customer type and keyword, and swaps it for an
 * empty, network-error or blank status view when there is nothing to list. The fragment reads both
 * values from its arguments and hands them to ResultFragmentPresenter. Pull-to-refresh, load-more
 * and the retry button call into the presenter, which answers through responseCustomerList,
 * responseMoreCustomerList or showError. All list rows and status views reach the RecyclerView
 * through statusWrapper, which wraps adapter.
 */
package com.sysator.cicada.tools.customer.search.allresult.fragment

import android.os.Bundle
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.CustomerAdapter
import com.sysator.cicada.tools.customer.ResponseCustomerBean
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.fragment_result.*

class ResultFragment : PresenterFragment<ResultFragmentContract.Presenter>(), ResultFragmentContract.View {

    companion object {
        private const val KEY_CUSTOMER_TYPE = "customerType"
        private const val KEY_KEYWORD = "keyword"

        /**
         * The values go into the arguments Bundle rather than fields, so they are still there when
         * the system recreates the fragment.
         */
        fun newFragment(customerType: String, keyword: String) =
                ResultFragment().apply {
                    arguments = Bundle().apply {
                        putString(KEY_CUSTOMER_TYPE, customerType)
                        putString(KEY_KEYWORD, keyword)
                    }
                }
    }

    // Read once, on first use; a missing argument gives an empty string and no exception.
    private val customerType: String by lazy { arguments?.getString(KEY_CUSTOMER_TYPE) ?: "" }
    private val keyword: String by lazy { arguments?.getString(KEY_KEYWORD) ?: "" }

    internal val adapter: CustomerAdapter by lazy { CustomerAdapter(activityOrThrowable, customerType) }

    // Status views: -2 empty list, -5 network error with retry, -3 blank placeholder shown initially
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        // Built on first access, which is in initView, because the status holders are created
        // against recyclerView and it must already exist.
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            val emptyHolder = GlobeStatusViewHolder.globalEmptyHolder(recyclerView)
            emptyHolder.containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                    .setIcon(0, 70, R.string.icon_no_data)
            emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage)
                    .text = "\u6682\u65e0\u6570\u636e"
            addStatusView(-2, emptyHolder)
            val errorHolder = GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView)
            errorHolder.containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                    .setIcon(0, 70, R.string.icon_network_error)
            errorHolder.containerView.findViewById<TextView>(R.id.txtActionMessage)
                    .text = getString(R.string.network_error)
            errorHolder.containerView.findViewById<Button>(R.id.txtAction)
                    .text = getString(R.string.retry_loading)
            // Passing false means the blank placeholder replaces the error view only when the list
            // is empty, and then page 1 is requested again.
            errorHolder.containerView.findViewById<Button>(R.id.txtAction).singleClick {
                showStatusIf(-3, false)
                presenter.onRefreshCustomerList()
            }
            addStatusView(-5, errorHolder)
            addStatusView(-3, CacheViewHolder(Space(context)))
            setCurrentStatus(-3)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_result

    // The presenter keeps customerType and keyword for its whole life, so every request from this
    // fragment uses the same filter.
    override fun createPresenter(): ResultFragmentContract.Presenter = ResultFragmentPresenter(this, ResultFragmentModule(), customerType, keyword)

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // The wrapper, not adapter, is set here, so a status view can take the place of the rows.
        recyclerView.adapter = statusWrapper

        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(listLoader: AbsRefreshLayout?) {
                presenter.onRefreshCustomerList()
            }

            override fun onLoading(listLoader: AbsRefreshLayout?) {
                presenter.loadMoreCustomerList()
            }
        })
    }

    fun backToRefresh(){
        presenter.onRefreshCustomerList()
    }

    override fun showLoadingView(show: Boolean) {
        // The base loading view is kept back while the pull layout shows its own indicator. If
        // refreshLayout is null, null == false is false, so no loading view is shown.
        super.showLoadingView((show && refreshLayout?.isRefreshing == false
                && refreshLayout?.isLoadingMore == false))
        if (!show) {
            // Hiding also ends the pull layout's refresh or load-more state, so the next pull can
            // start.
            refreshLayout?.onLoadFinished()
        }
    }

    override fun responseCustomerList(commentBeanList: ResponseCustomerBean) {
        adapter.refresh(commentBeanList.results, null)
        // The empty view is chosen only when the new page has no rows; otherwise the status is
        // left as it is.
        statusWrapper.setCurrentStatusIf(-2) {
            adapter.isEmpty()
        }
    }

    override fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean) {
        // Appends without touching the status, so an empty further page leaves the list as it was.
        adapter.addAll(commentBeanList.results)
    }

    override fun showError(t: Throwable?) {
        if (t != null && t.isNetWorkError()) {
            showStatusIf(-5, true)
        } else super.showError(t)
    }

    internal fun showStatusIf(status: Int, force: Boolean) {
        // Clearing first makes the condition below true, for example: a network error while 20
        // rows are shown drops them and shows the retry view.
        if (force) { adapter.clear() }
        statusWrapper.setCurrentStatusIf(status) {
            adapter.isEmpty() || force
        }
    }

}
