/*
 * Shows a refreshable, pageable customer list with filter, search and member-selection actions,
 * passing every user action to a presenter and receiving results back through the View methods.
 * Pull gestures call the presenter's refresh or load-more, and responseCustomerList replaces the
 * rows while responseMoreCustomerList appends them. The RecyclerView shows statusWrapper rather
 * than the adapter, so integer status codes can swap the rows for placeholder views. The member
 * picker's result is kept in memberList and sent to the presenter as ids.
 */
package com.sysator.cicada.tools.customer.lists.highseas

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.CustomerAdapter
import com.sysator.cicada.tools.customer.ResponseCustomerBean
import com.sysator.cicada.tools.customer.filter.CustomerFilterPopWindow
import com.sysator.cicada.tools.customer.search.nochoice.customer.CustomerSearchByNoChoiceActivity
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout
import kotlinx.android.synthetic.main.activity_follow_record_high_seas_customer.*

/**
 * 公海客户
 */
class HighSeasCustomerActivity : PresenterActivity<HighSeasCustomerContract.Presenter>(), HighSeasCustomerContract.View {


    override fun getContentViewLayoutId(): Int = R.layout.activity_follow_record_high_seas_customer

    // The presenter gets this activity as its view and a new module, and reports back through the
    // View callbacks below.
    override fun createPresenter(): HighSeasCustomerContract.Presenter {
        return HighSeasCustomerPresenter(this, HighSeasCustomerModule())
    }

    override fun initView() {
        iftTitle.text = "公海客户"
        iftActionLeft.text = ""
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.singleClick { onBackPressed() }

        iftActionRight.setIcon(0, 14, R.string.icon_home_filter)
        iftActionRight.singleClick {
            presenter.onGetFilters()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Reading statusWrapper here runs its lazy setup, which needs recyclerView and adapter, so
        // the placeholders exist before any data arrives.
        recyclerView.adapter = statusWrapper

        iftActionRightSub.visibility = View.VISIBLE
        iftActionRightSub.setIcon(0, 14, R.string.icon_search)
        iftActionRightSub.singleClick {
            startActivityWithTransition(CustomerSearchByNoChoiceActivity.newIntent(this, "1", ""))
        }

        iftFloatingAction.setIcon(0, 16, getString(R.string.icon_contacts))
        iftFloatingAction.singleClick {
            // The previously chosen members go back to the picker, and its answer is handled in
            // onActivityResult under REQUEST_PERSON_CHARGE.
            val params = Params(type = 1, title = "选择成员", selectedMember = memberList)
            startActivityWithTransition(ProjectMemberActivity.open(this, params = params), REQUEST_PERSON_CHARGE)
        }
        // Pull-down reloads from the start and pull-up fetches the next page; in this class
        // onLoadFinished is called only from showLoadingView(false).
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(listLoader: AbsRefreshLayout?) {
                presenter.onRefreshCustomerList()
            }

            override fun onLoading(listLoader: AbsRefreshLayout?) {
                presenter.loadMoreCustomerList()
            }
        })

    }

    override fun showLoadingView(show: Boolean) {
        // The base loading indicator shows only when no pull refresh or load-more is running, so a
        // pull gesture never also triggers the full loading view.
        super.showLoadingView(show && refreshLayout != null && !refreshLayout.isRefreshing && refreshLayout != null && !refreshLayout.isLoadingMore)
        if (!show) refreshLayout?.onLoadFinished()
    }

    // The popup is built once on first use and reused, and each showFilter call loads fresh data
    // and selections into it.
    private val filterPopWindow: CustomerFilterPopWindow by lazy {
        createFilterWindow()
    }

    override fun showFilter(data: List<List<NormalFilter>>, selector: Array<NormalFilter>, headers: Array<String>) {
        filterPopWindow.setFilter(data, headers)
                .setSelector(selector)
                .show()
    }

    private fun createFilterWindow(): CustomerFilterPopWindow {
        // The popup is anchored to refreshLayout, and it reports dismissals and selections to the
        // presenter separately.
        return CustomerFilterPopWindow.newInstance(refreshLayout as ViewGroup).apply {
            setOnDismissListener(PopupWindow.OnDismissListener {
                presenter.onFilterWindowDismiss()
            })
            setFilterSelectedListener(object : CustomerFilterPopWindow.OnFilterSelectedListener {
                override fun onFilterSelected(filter: Array<NormalFilter>) {
                    presenter.onClickFilter(filter)
                }

            })
        }
    }

    override fun responseCustomerList(commentBeanList: ResponseCustomerBean) {
        // The total comes from the response's count, not from how many rows this page holds.
        txtCustomerCount.text = "共${commentBeanList.count}个公海客户"
        adapter.refresh(commentBeanList.results, null)
        // The empty placeholder replaces the list only when the refreshed adapter has no rows.
        statusWrapper.setCurrentStatusIf(-2) { adapter.isEmpty() }
    }

    override fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean) {
        // Rows are appended without any status change, so an empty page leaves the current list
        // unchanged.
        adapter.addAll(commentBeanList.results)
    }

    override fun showError(t: Throwable?) {
        if (t != null && t.isNetWorkError()) {
            // Forcing clears any loaded rows and shows the network-error view; other errors,
            // including a null one, go to the base handling.
            showStatusIf(-5, true)
        } else super.showError(t)
    }

    // Status -2 shows the empty view, -5 the network-error view with a retry button, and -3 a
    // blank Space, which is the starting status so nothing shows before the first response.
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            recyclerView.let {
                addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(it).apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_data)
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无数据"
                })

                addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(it).apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, R.string.icon_network_error)
                    containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                    containerView.findViewById<Button>(R.id.txtAction).apply {
                        text = getString(R.string.retry_loading)
                        singleClick {
                            // Retry switches to the blank view only if the list is empty, then
                            // asks for a fresh first page.
                            showStatusIf(-3, false)
                            presenter.onRefreshCustomerList()
                        }
                    }
                })


                addStatusView(-3, CacheViewHolder(Space(this@HighSeasCustomerActivity)))
                setCurrentStatus(-3)
            }
        }
    }

    // With force true the adapter is cleared first, so the switch always happens; with force false
    // the switch happens only when there are no rows, so showStatusIf(-3, false) over five rows
    // keeps them.
    fun showStatusIf(status: Int, force: Boolean) {
        if (force) adapter.clear()
        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty() || force }
    }

    internal val adapter: CustomerAdapter by lazy {
        CustomerAdapter(this, "1")
    }

    // Holds the members picked last time and is replaced, not merged, on each new pick.
    private val memberList = ArrayList<MemberBean>()
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_PERSON_CHARGE -> {
                data ?: return
                memberList.clear()
                memberList.addAll(data.getParcelableArrayListExtra("users"))
                // Ids are collected in the same order as the picked members.
                val ids = ArrayList<String>().apply {
                    memberList.forEach {
                        add(it.id)
                    }
                }
                presenter.addUserIds(ids)
            }
            // An OK result for request code 547 reloads the list from the start.
            547 -> presenter.onRefreshCustomerList()
        }
    }

    companion object {
        private const val REQUEST_PERSON_CHARGE = 35075

        fun newIntent(context: Context) = Intent(context, HighSeasCustomerActivity::class.java)

    }

}
