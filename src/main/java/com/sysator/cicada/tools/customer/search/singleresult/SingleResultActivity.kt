/*
 * Screen that lists search results for one customer category, using the customer type and keyword
 * from its launch Intent. Pull-to-refresh and load-more on the refresh layout call the presenter.
 * The presenter answers through responseCustomerList, which replaces the rows, or
 * responseMoreCustomerList, which appends them. The RecyclerView's adapter is a status wrapper
 * around the customer adapter that switches among blank, empty and network-error views. Both
 * extras are required, because the adapter and presenter dereference them with !!.
 */
package com.sysator.cicada.tools.customer.search.singleresult

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.CustomerAdapter
import com.sysator.cicada.tools.customer.ResponseCustomerBean
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout
import kotlinx.android.synthetic.main.activity_single_result.*

class SingleResultActivity : PresenterActivity<SingleResultContract.Presenter>(), SingleResultContract.View {

    companion object {

        private const val KEY_TYPE_NAME: String = "customer_type"
        private const val KEY_KEYWORD: String = "keyword"

        /**
         * Builds the launch Intent; customerType and keyWord read these two extras back lazily, so
         * both must be non-null for the screen to start.
         */
        fun newInstance(context: Context, customerType: String, keyword: String): Intent {
            return Intent(context, SingleResultActivity::class.java).apply {
                putExtra(KEY_TYPE_NAME, customerType)
                putExtra(KEY_KEYWORD, keyword)
            }
        }
    }

    private val gestureDetectorHolder: GestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }

    private val customerType by lazy {
        intent.getStringExtra(KEY_TYPE_NAME)
    }
    private val keyWord by lazy {
        intent.getStringExtra(KEY_KEYWORD)
    }

    internal val adapter: CustomerAdapter by lazy {
        CustomerAdapter(this, customerType!!)
    }
    // Built on its first access in initView; it looks up recyclerView, so it must not be touched
    // before the content view is set. Status -2 is the empty view, -5 the network-error view with
    // a retry button, and -3 an empty Space used as the starting blank state.
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            GlobeStatusViewHolder.globalEmptyHolder(recyclerView as RecyclerView).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_data)
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无数据"
            }.let {
                // empty list status
                addStatusView(-2, it)
            }
            GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView as RecyclerView).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, R.string.icon_network_error)
                containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                containerView.findViewById<Button>(R.id.txtAction).apply {
                    text = getString(R.string.retry_loading)
                }.singleClick {
                    // Retry first returns to the blank status, but only while the list is still
                    // empty, and then reloads page one.
                    showStatusIf(-3, false)
                    presenter.onRefreshCustomerList()
                }
            }.also {
                // network error status
                addStatusView(-5, it)
            }
            addStatusView(-3, CacheViewHolder(Space(this@SingleResultActivity)))
            // start on the blank placeholder status
            setCurrentStatus(-3)
        }
    }

    private val contentViewLayoutId: Int = R.layout.activity_single_result

    override fun createPresenter(): SingleResultContract.Presenter = SingleResultPresenter(this, SingleResultModule(), customerType!!, keyWord!!)

    override fun getContentViewLayoutId(): Int = contentViewLayoutId

    override fun initView() {
        iftActionLeft.apply {
            setIcon(0, 14, R.string.icon_left_allow)
        }.singleClick {
            onBackPressed()
        }
        // Picks the title from the type code: "1" gives the high-seas title, "2" the develop
        // title, "3" the subscribers title, and any other value falls back to develop.
        var titles = arrayListOf(getString(R.string.develop_customer), getString(R.string.subscribers_customer), getString(R.string.high_seas_customer))
        iftTitle.text = when (customerType) {
            "1" -> titles[2]
            "2" -> titles[0]
            "3" -> titles[1]
            else -> titles[0]
        }

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@SingleResultActivity)
            adapter = statusWrapper

        }
        refreshLayout.apply {
            setOnLoadingListener(object : OnPullListener {

                override fun onLoading(listLoader: AbsRefreshLayout) {
                    presenter.loadMoreCustomerList()
                }

                override fun onRefresh(listLoader: AbsRefreshLayout) {
                    presenter.onRefreshCustomerList()
                }

            })

        }
    }

    override fun showLoadingView(show: Boolean) {
        // The base loading view appears only when no pull refresh or load-more is running; once
        // loading ends, onLoadFinished also ends the refresh layout's pull state.
        super.showLoadingView(show && refreshLayout != null && !refreshLayout.isRefreshing && refreshLayout != null && !refreshLayout.isLoadingMore)
        if (!show) {
            refreshLayout?.onLoadFinished()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because of &&, super sees the event only when the gesture holder returns true; when it
        // returns false, the event is not dispatched and the method returns false.
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionRight, iftActionLeft) && super.dispatchTouchEvent(ev)
    }

    override fun responseCustomerList(commentBeanList: ResponseCustomerBean) {
        adapter.refresh(commentBeanList.results, null)
        // Replaces the rows with the first page, then shows the empty status only if that left the
        // adapter empty.
        statusWrapper.setCurrentStatusIf(-2) { adapter.isEmpty() }
    }

    override fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean) {
        // Appends a further page and leaves the current status as it is.
        adapter.addAll(commentBeanList.results)
    }

    override fun showError(t: Throwable?) {
        if (t != null && t.isNetWorkError()) {
            // A network failure forces the error status and clears any rows; other errors go to
            // the base handling.
            showStatusIf(-5, true)
        } else {
            super.showError(t)
        }
    }

    // With force false, the status changes only while the adapter is empty, so loaded rows stay
    // visible; with force true, the rows are cleared first and the condition is always met.
    fun showStatusIf(status: Int, force: Boolean) {
        if (force) adapter.clear()
        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty() || force }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled; request code 547 reloads the list from page one.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            547 -> presenter.onRefreshCustomerList()
        }
    }
}
