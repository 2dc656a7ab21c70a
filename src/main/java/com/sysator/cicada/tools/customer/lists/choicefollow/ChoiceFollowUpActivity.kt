/*
 * Shows a searchable, paged customer list through an MVP presenter, with a choice of a customer
 * handled by child screens that report back here. Search, pull-to-refresh, load-more and retry all
 * go to the presenter. The presenter answers through responseCustomerList, which replaces the
 * rows, or responseMoreCustomerList, which appends them. A StatusWrapper sits between the
 * RecyclerView and CustomerAdapter and shows a loading, empty or network-error view in place of
 * the rows. keyWord is shared between the search action and the result-count header.
 */
package com.sysator.cicada.tools.customer.lists.choicefollow

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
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
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.CustomerAdapter
import com.sysator.cicada.tools.customer.ResponseCustomerBean
import com.sysator.cicada.view.iconfont.IconFontTextView

import kotlinx.android.synthetic.main.activity_choice_follow_up.*

/**
 * 项目：Cicada
 * 描述：选择跟进对象
 */
class ChoiceFollowUpActivity : PresenterActivity<ChoiceFollowUpContract.Presenter>(),
    ChoiceFollowUpContract.View {

    // Builds an explicit intent with no extras, since the screen reads no input arguments.
    companion object {
        fun newIntent(context: Context) = Intent(context, ChoiceFollowUpActivity::class.java)
    }

    // The presenter gets this activity as its View and a new module that performs the network
    // request.
    override fun createPresenter(): ChoiceFollowUpContract.Presenter =
        ChoiceFollowUpPresenter(this, ChoiceFollowUpModule())

    override fun getContentViewLayoutId(): Int
        = R.layout.activity_choice_follow_up

    // Shared by the status wrapper, the response callbacks and showStatusIf, so all of them see
    // the same rows.
    val adapter by lazy { CustomerAdapter(this@ChoiceFollowUpActivity, "4") }

    // 状态：-2 无数据，-5 网络错误，-3 加载中
    private val statusWrapper by lazy {
        // This is built lazily on first access, which here is the adapter assignment in initView,
        // and it uses recyclerView as the parent of each status holder.
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(
                recyclerView
            ).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(
                    0,
                    70,
                    R.string.icon_no_data
                )
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无数据"
            })
            addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(
                recyclerView
            ).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(
                    0,
                    70,
                    R.string.icon_network_error
                )
                containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                // The retry button forces the loading view, clearing any rows, and then asks the
                // presenter to reload from the first page.
                containerView.findViewById<Button>(R.id.txtAction).apply {
                    text = getString(R.string.retry_loading)
                    singleClick {
                        showStatusIf(-3, false)
                        presenter.onRefreshCustomerList()
                    }
                }
            })
            // The loading state is a blank Space, so no rows or messages show while it is current.
            addStatusView(-3, CacheViewHolder(Space(this@ChoiceFollowUpActivity)))
            // Starting in the loading state keeps the empty message from showing before the first
            // response arrives.
            currentStatus = -3
        }
    }

    // Holds the last submitted search text, trimmed, and stays empty until a search is made;
    // responseCustomerList reads it to build the header.
    private var keyWord = ""

    @SuppressLint("SetTextI18n")
    override fun initView() {
        iftTitle.text = "选择跟进对象"
        iftActionLeft.apply {
            setIcon(0, 14, R.string.icon_close)
            singleClick {
                onBackPressed()
            }
        }
        txtCustomerCount.visibility = View.GONE
        editSearch.apply {
            inputType = InputType.TYPE_CLASS_TEXT
            // Limits the search input to 30 characters.
            filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(30))
            setOnClickListener {
                it.openInputMethod()
            }
            setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(
                    view: TextView,
                    actionId: Int,
                    event: KeyEvent?
                ): Boolean {
                    // Only the IME search action is handled and returns true to consume the event;
                    // any other action returns false so the default handling still runs.
                    when (actionId) {
                        EditorInfo.IME_ACTION_SEARCH -> {
                            keyWord = view.text.toString().trim()
                            presenter.onSearch(keyWord)
                            editSearch.closeInputMethodAndClearFocus()
                            return true
                        }
                        else -> {
                        }
                    }
                    return false
                }
            })
        }
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@ChoiceFollowUpActivity)
            adapter = statusWrapper
        }
        // onLoading appends the next page, delivered through responseMoreCustomerList, and
        // onRefresh reloads the list.
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onLoading(listLoader: AbsRefreshLayout) {
                presenter.loadMoreCustomerList()
            }

            override fun onRefresh(listLoader: AbsRefreshLayout) {
                presenter.onRefreshCustomerList()
            }

        })
    }

    // The base loading indicator is suppressed while the pull-refresh or load-more animation is
    // running, so only one indicator shows; for example, show=true with isRefreshing=true passes
    // false. A null refreshLayout also passes false, because null == false is false. Hiding always
    // ends the refresh layout's animation.
    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(
            show && refreshLayout?.isRefreshing == false
                    && refreshLayout?.isLoadingMore == false
        )
        if (!show) refreshLayout?.onLoadFinished()
    }

    @SuppressLint("SetTextI18n")
    override fun responseCustomerList(commentBeanList: ResponseCustomerBean) {
        // The header is visible only after a non-empty search; for example, a count of 12 and a
        // keyword of abc gives 共12个与“abc”相关的结果.
        txtCustomerCount.visibility = if (keyWord.isEmpty()) View.GONE else View.VISIBLE
        txtCustomerCount.text = "共${commentBeanList.count}个与“$keyWord”相关的结果"
        adapter.refresh(commentBeanList.results, null)
        // Switches to the empty view only when the refreshed rows are empty.
        statusWrapper.setCurrentStatusIf(-2) {
            adapter.isEmpty()
        }
    }

    override fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean) {
        // Appends rows without touching the status view.
        adapter.addAll(commentBeanList.results)
    }

    override fun showError(t: Throwable?) {
        // A network error clears the rows and forces the error view with its retry button; any
        // other error goes to the base handler.
        if (t != null && t.isNetWorkError()) {
            showStatusIf(-5, true)
        } else {
            super.showError(t)
        }
    }

    /**
     * 显示状态视图
     */
    fun showStatusIf(status: Int, force: Boolean) {
        // With force set, the rows are cleared first so the status view replaces data that is
        // already shown; without it, the status applies only when the list is already empty.
        if (force) adapter.clear()
        statusWrapper.setCurrentStatusIf(status) {
            adapter.isEmpty() || force
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // Request code 547 reloads the list, and request code 544 passes RESULT_OK back to
            // this screen's caller and closes the screen.
            547 -> {
                presenter.onRefreshCustomerList()
            }
            544 -> {
                setResult(Activity.RESULT_OK)
                onBackPressed()
            }
            else -> {
            }
        }
    }
}
