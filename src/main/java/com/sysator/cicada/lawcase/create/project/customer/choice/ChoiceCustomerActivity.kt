/*
 * Lets the user pick customers from a searchable, pageable list and hands the picked ones back to
 * the caller. The caller passes the customers already chosen through newIntent, and initView
 * copies their ids into selectedIds. Tapping a row toggles that row's id in selectedIds and its
 * bean in selectedCustomerList together, so the two lists must stay in step. The presenter
 * delivers pages through responseCustomerList and responseMoreCustomerList. A StatusWrapper around
 * the adapter shows an empty, network-error or blank view depending on the adapter contents and on
 * errors, and the ensure button returns the edited selection under KEY_CUSTOMER_LIST.
 */
package com.sysator.cicada.lawcase.create.project.customer.choice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.InputType
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

class ChoiceCustomerActivity : PresenterActivity<ChoiceCustomerContract.Presenter>(),
    ChoiceCustomerContract.View {

    override fun createPresenter(): ChoiceCustomerContract.Presenter {
        return ChoiceCustomerPresenter(this, ChoiceCustomerModule())
    }

    /**
     * The list is read from the launching intent under KEY_CUSTOMER_LIST and changed in place by
     * row taps, and this same instance is what the ensure button puts into the result. It is first
     * read when initView seeds selectedIds from it.
     */
    private val selectedCustomerList: ArrayList<CustomerInfoDetailsBean> by lazy {
        intent.getParcelableArrayListExtra<CustomerInfoDetailsBean>(
            KEY_CUSTOMER_LIST
        )
    }
    /**
     * Holds the ids of the selected customers and is checked when binding and toggling rows. A
     * null bean id is stored as the empty string, so every customer without an id shares one
     * selection key.
     */
    private val selectedIds by lazy { arrayListOf<String>() }
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }
    /**
     * Holds the trimmed text from the last search IME action; the presenter gets the same value
     * passed directly in onSearch.
     */
    private var keyWord = ""

    private val adapter by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, CustomerInfoDetailsBean>() {
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val bean = get(position)
                // The contact line is set only when the customer has at least one contact, and it
                // shows the first contact as "name - phone".
                if (bean.contactInfos.isNotEmpty()) {
                    val contactBean = bean.contactInfos[0]
                    with(holder.containerView.findViewById<TextView>(R.id.txtContactInfo)) {
                        text = "${contactBean.contactName} - ${contactBean.contactPhone}"
                    }
                }
                with(holder.containerView.findViewById<TextView>(R.id.txtName)) {
                    text = bean.name
                }
                // The row shows the checked icon in the selected colour when its id is in
                // selectedIds, and the unchecked icon in the muted colour otherwise.
                // notifyItemChanged in the click handler re-runs this after each toggle.
                with(holder.containerView.findViewById<IconFontTextView>(R.id.iftChoice)) {
                    if (selectedIds.contains(bean.id ?: "")) {
                        replaceIcon(0, getString(R.string.icon_checked_round))
                        setTextColor(ContextCompat.getColor(this@ChoiceCustomerActivity, R.color.color6192f4))
                    } else {
                        replaceIcon(0, getString(R.string.icon_unchecked_round))
                        setTextColor(ContextCompat.getColor(this@ChoiceCustomerActivity, R.color.colorced1e4))
                    }
                }
                val id = bean.id ?: ""
                // A tap on a selected row removes its id and the first bean in
                // selectedCustomerList with a matching id, so beans from the intent are matched by
                // id rather than by object. A tap on an unselected row appends both the id and the
                // bean. Only this row is then rebound, using the position captured at bind time.
                holder.itemView.singleClick {
                    if (selectedIds.contains(id)) {
                        selectedIds.remove(id)
                        val index = selectedCustomerList.indexOfFirst {
                            (it.id ?: "") == id
                        }
                        if (index != -1) {
                            selectedCustomerList.removeAt(index)
                        }
                    } else {
                        selectedIds.add(id ?: "")
                        selectedCustomerList.add(bean)
                    }
                    notifyItemChanged(position)
                }
            }

            /**
             * Each row is inflated from item_choice and starts with the unchecked icon at size 14.
             * Its existing background is wrapped by the rounded drawable from
             * ShadowDrawableHelper.
             */
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                return CacheViewHolder(layoutInflater.inflate(R.layout.item_choice, parent, false))
                    .apply {
                        containerView.findViewById<IconFontTextView>(R.id.iftChoice).setIcon(
                            0,
                            14,
                            R.string.icon_unchecked_round
                        )
                        itemView.background =
                            ShadowDrawableHelper.allRadiusDrawable(
                                this@ChoiceCustomerActivity,
                                itemView.background
                            )
                    }
            }
        }
    }

    /**
     * Wraps the adapter so the RecyclerView shows the customer rows or a single status view. Its
     * statuses are -2 for empty, -5 for network error and -3 for blank, and it starts on -3 until
     * the first response arrives.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            // empty status
            addStatusView(
                -2,
                GlobeStatusViewHolder.globalEmptyHolder(findViewById(R.id.recyclerView)).apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(
                        0,
                        70,
                        R.string.icon_no_data
                    )
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无数据"
                })
            // network error status with a retry action
            addStatusView(-5,
                GlobeStatusViewHolder.globalSingleActionHolder2(findViewById(R.id.recyclerView))
                    .apply {
                        containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(
                            0,
                            70,
                            R.string.icon_network_error
                        )
                        containerView.findViewById<TextView>(R.id.txtActionMessage).text =
                            getString(R.string.network_error)
                        containerView.findViewById<Button>(R.id.txtAction).apply {
                            text = getString(R.string.retry_loading)
                        }
                        // Retry clears the list, forces the blank status and asks the presenter to
                        // refresh the customer list.
                        containerView.findViewById<Button>(R.id.txtAction).singleClick {
                            showStatusIf(-3, true)
                            presenter.onRefreshCustomerList()
                        }
                    })
            // blank placeholder status
            addStatusView(-3, CacheViewHolder(Space(this@ChoiceCustomerActivity)))
            setCurrentStatus(-3)
        }
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_choice_customer
    }

    override fun initView() {
        with(findViewById<IconFontTextView>(R.id.iftTitle)) {
            text = "选择客户"
        }
        // Seeds selectedIds from the passed-in selection so customers chosen before opening show
        // as checked. It is cleared first so a repeated initView call does not duplicate ids.
        selectedIds.clear()
        selectedCustomerList.forEach {
            selectedIds.add(it.id ?: "")
        }
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_close)
            singleClick {
                onBackPressed()
            }
        }
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 18, R.string.icon_ensure)
            setTextColor(ContextCompat.getColor(this@ChoiceCustomerActivity, R.color.colorAccent))
            singleClick {
                // Puts the edited selection list into the result as RESULT_OK, then closes through
                // onBackPressed.
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(KEY_CUSTOMER_LIST, selectedCustomerList)
                })
                onBackPressed()
            }
        }
        with(findViewById<EditText>(R.id.editSearch)) {
            hint = "搜索客户"
            inputType = InputType.TYPE_CLASS_TEXT
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
            setOnClickListener {
                it.openInputMethod()
            }
            // Only the search IME action is consumed: it stores the trimmed keyword, sends it to
            // the presenter and hides the keyboard. Other actions return false, so the default
            // editor handling runs.
            setOnEditorActionListener { view, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        keyWord = view.text.toString().trim()
                        presenter.onSearch(keyWord)
                        this@ChoiceCustomerActivity.findViewById<EditText>(R.id.editSearch)
                            .closeInputMethodAndClearFocus()
                        return@setOnEditorActionListener true
                    }
                }
                return@setOnEditorActionListener false
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ChoiceCustomerActivity)
            adapter = statusWrapper
        }
        // Both pull-down refresh and pull-up load-more go to the presenter. Their results come
        // back through responseCustomerList and responseMoreCustomerList.
        findViewById<RefreshLayout>(R.id.refreshLayout).setOnLoadingListener(object :
            OnPullListener {
            override fun onLoading(listLoader: AbsRefreshLayout?) {
                presenter.loadMoreCustomerList()
            }

            override fun onRefresh(listLoader: AbsRefreshLayout?) {
                presenter.onRefreshCustomerList()
            }
        })
    }

    /**
     * The base loading view is shown only when the refresh layout is neither refreshing nor
     * loading more, so a pull gesture keeps just its own indicator. For example, show=true while
     * isRefreshing is true passes false to super. Hiding also always calls onLoadFinished on the
     * refresh layout.
     */
    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(show &&
                findViewById<RefreshLayout>(R.id.refreshLayout)?.isRefreshing == false &&
                findViewById<RefreshLayout>(R.id.refreshLayout)?.isLoadingMore == false
        )
        if (!show) {
            findViewById<RefreshLayout>(R.id.refreshLayout)?.onLoadFinished()
        }
    }

    /**
     * Network errors replace the list with the retry status view; all other errors go to the base
     * handling.
     */
    override fun showError(t: Throwable?) {
        if (t?.isNetWorkError() == true) {
            showStatusIf(-5, true)
        } else {
            super.showError(t)
        }
    }

    /**
     * Switches to the given status. With selfForce, the adapter is cleared first and the condition
     * is always true; otherwise the switch happens only when the adapter is empty. For example,
     * showStatusIf(-5, true) drops any loaded rows before showing the error view.
     */
    private fun showStatusIf(status: Int, selfForce: Boolean) {
        if (selfForce) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status, {
            adapter.isEmpty() || selfForce
        })
    }

    /**
     * A fresh result replaces the adapter contents, and the empty status -2 is requested only when
     * the result leaves the adapter empty.
     */
    override fun responseCustomerList(customerList: ArrayList<CustomerInfoDetailsBean>) {
        adapter.refresh(customerList, null)
        statusWrapper.setCurrentStatusIf(-2, {
            adapter.isEmpty()
        })
    }

    /**
     * Appends a further page without touching the status view.
     */
    override fun responseMoreCustomerList(customerList: ArrayList<CustomerInfoDetailsBean>) {
        adapter.addAll(customerList)
    }

    /**
     * The gesture holder sees each touch first, along with the two title buttons. The &&
     * short-circuits, so the normal dispatch runs only when the holder returns true.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder.dispatchMotionEvent(
            ev,
            findViewById<IconFontTextView>(R.id.iftActionLeft),
            findViewById<IconFontTextView>(R.id.iftActionRight)
        ) && super.dispatchTouchEvent(ev)
    }

    /**
     * newIntent puts the current selection under KEY_CUSTOMER_LIST. The activity reads that same
     * key at start and writes it into its result, so callers read the returned list with it too.
     */
    companion object {
        const val KEY_CUSTOMER_LIST = "customer_list"

        fun newIntent(
            context: Context,
            selectedCustomerList: ArrayList<CustomerInfoDetailsBean>
        ): Intent {
            return Intent(context, ChoiceCustomerActivity::class.java).putExtra(
                KEY_CUSTOMER_LIST,
                selectedCustomerList
            )
        }
    }

}
