/*
 * Shows a customer list that is searched by keyword. The keyword typed in the search box and
 * submitted from the keyboard goes to the presenter, and the presenter returns results through
 * responseCustomerList for a new list and responseMoreCustomerList for another page. The adapter
 * is wrapped in a StatusWrapper that can show an empty view, a network-retry view or a blank space
 * in place of the rows. Pull-to-refresh and load-more also go to the presenter, and
 * showLoadingView stops the refresh layout's indicators. The customer and member types come from
 * the extras that newIntent puts on the intent.
 */
package com.sysator.cicada.tools.customer.search.nochoice.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.InputType
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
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
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.CustomerAdapter
import com.sysator.cicada.tools.customer.ResponseCustomerBean
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

class CustomerSearchByNoChoiceActivity : PresenterActivity<CustomerSearchByNoChoiceContract.Presenter>(), CustomerSearchByNoChoiceContract.View {
    companion object {
        /**
         * Builds the launch intent; the two extras are read lazily by customerType and memberType,
         * which go to both the adapter and the presenter.
         */
        fun newIntent(context: Context, customerType: String, memberType: String): Intent {
            val intent = Intent(context, CustomerSearchByNoChoiceActivity::class.java)
            intent.putExtra(KEY_CUSTOMER_TYPE, customerType)
            intent.putExtra(KEY_MEMBER_TYPE, memberType)
            return intent
        }

        private const val KEY_CUSTOMER_TYPE = "customer_type"
        private const val KEY_MEMBER_TYPE = "member_type"
    }

    /**
     * Read on first access; it is null if the intent lacks the extra, for example when the
     * activity was not started through newIntent.
     */
    private val customerType by lazy { intent.getStringExtra(KEY_CUSTOMER_TYPE) }
    private val memberType by lazy { intent.getStringExtra(KEY_MEMBER_TYPE) }
    /**
     * Holds the rows; statusWrapper's conditions read adapter.isEmpty to decide whether a
     * placeholder replaces them.
     */
    internal val adapter by lazy {
        CustomerAdapter(this, customerType)
    }
    /**
     * Created on first use, which happens in initView, so the content view must already exist for
     * findViewById(R.id.recyclerView) to work. It registers three status views by key: -2 for
     * empty, -5 for network retry, and -3 for a blank Space.
     */
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            val empty = GlobeStatusViewHolder.globalEmptyHolder(findViewById(R.id.recyclerView))
            with(empty.containerView) {
                findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_data)
                findViewById<TextView>(R.id.txtEmptyMessage).let {
                    it.text = "暂无数据"
                }
            }
            addStatusView(-2, empty)

            val retry = GlobeStatusViewHolder.globalSingleActionHolder2(findViewById(R.id.recyclerView))
            with(retry.containerView) {
                findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, R.string.icon_network_error)
                findViewById<TextView>(R.id.txtActionMessage).let {
                    it.text = getString(R.string.network_error)
                }
                findViewById<Button>(R.id.txtAction).let {
                    it.text = getString(R.string.retry_loading)
                }
                // Retry first switches to the blank status -3 without clearing the rows, then asks
                // the presenter for a fresh first page.
                findViewById<Button>(R.id.txtAction).singleClick {
                    showStatusIf(-3, false)
                    presenter.onRefreshCustomerList()
                }
            }
            addStatusView(-5, retry)
            addStatusView(-3, CacheViewHolder(Space(this@CustomerSearchByNoChoiceActivity)))
            // Starting on the blank status shows no empty or error view before the first response
            // arrives.
            setCurrentStatus(-3)
        }
    }
    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }
    /**
     * The types taken from the intent set the scope of every request the presenter makes.
     */
    override fun createPresenter(): CustomerSearchByNoChoiceContract.Presenter {
        return CustomerSearchByNoChoicePresenter(this, CustomerSearchByNoChoiceModule(), customerType, memberType)
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_customer_search_no_choice
    }

    override fun initView() {
        findViewById<EditText>(R.id.editSearch).let {
            it.inputType = InputType.TYPE_CLASS_TEXT
            // Keywords are limited to 30 characters.
            it.filters = arrayOf(InputFilter.LengthFilter(30))
            it.setOnClickListener { v -> v.openInputMethod() }
            it.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    // Only the search action with a non-blank trimmed keyword is handled;
                    // returning false leaves any other action to the default editor handling.
                    return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        val key = v.text.toString().trim()
                        if (key.isNotEmpty()) {
                            presenter.inputKeyword(key)
                            findViewById<EditText>(R.id.editSearch).closeInputMethodAndClearFocus()
                            true
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                }
            })
        }
        findViewById<TextView>(R.id.txtCancel).let {
            it.singleClick { onBackPressed() }
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = statusWrapper
        // Pulling down reloads the first page, and pulling up asks for the next page.
        findViewById<RefreshLayout>(R.id.refreshLayout).setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(listLoader: AbsRefreshLayout) {
                presenter.onRefreshCustomerList()
            }

            override fun onLoading(listLoader: AbsRefreshLayout) {
                presenter.loadMoreCustomerList()
            }
        })
    }

    override fun showLoadingView(show: Boolean) {
        // The activity's own loading view appears only when neither pull gesture is running, so it
        // never doubles the layout's indicator; if the layout is missing, the null comparisons are
        // false and no loading view appears.
        super.showLoadingView(show
                && findViewById<RefreshLayout>(R.id.refreshLayout)?.isLoadingMore == false
                && findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing == false)
        if (!show) {
            // Ending any load also ends the refresh layout's refresh or load-more state.
            findViewById<RefreshLayout>(R.id.refreshLayout)?.onLoadFinished()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because of the short-circuit &&, super.dispatchTouchEvent runs only when the holder
        // returns true; otherwise the event goes no further and false is returned.
        return gestureDetectorHolder.dispatchMotionEvent(ev, findViewById(R.id.txtCancel)) && super.dispatchTouchEvent(ev)
    }

    override fun onResume() {
        super.onResume()
        // The keyboard opens 250 ms after resume instead of at once.
        findViewById<EditText>(R.id.editSearch).postDelayed({ findViewById<EditText>(R.id.editSearch).openInputMethod() }, 250)
    }

    override fun responseCustomerList(commentBeanList: ResponseCustomerBean) {
        // Replaces all rows, then switches to the empty status -2 with adapter.isEmpty as the
        // condition.
        adapter.refresh(commentBeanList.results, null)
        statusWrapper.setCurrentStatusIf(-2) { adapter.isEmpty }
    }

    override fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean) {
        // Appends a page without touching the status, so the current placeholder state stays as it
        // is.
        adapter.addAll(commentBeanList.results)
    }

    override fun showError(t: Throwable?) {
        // A network error clears the rows and forces the retry view; any other error, including
        // null, goes to the base handling.
        if (t?.isNetWorkError() == true) {
            // 网络错误
            showStatusIf(-5, true)
        } else {
            super.showError(t)
        }
    }

    /**
     * When force is true the rows are cleared first, so the condition passed for the status always
     * holds.
     */
    internal fun showStatusIf(status: Int, force: Boolean) {
        if (force) {
            // 强制刷新数据，则清除原有数据
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty || force }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {

                // A RESULT_OK for request code 547 reloads the list from the first page.
                547 -> {
                    presenter.onRefreshCustomerList()
                }
            }
        }
    }
}
