/*
 * Shows a customer follow-up screen made of a four-entry grid that opens customer list screens, a
 * time-range dropdown, and a pull-to-refresh customer list driven by a presenter. User actions
 * call presenter methods: pull to refresh, load more, choosing a range, retry, and OK results from
 * launched screens. The presenter answers through responseCustomerList, responseMoreCustomerList
 * and showError, which fill CustomerAdapter and switch StatusWrapper between its loading,
 * empty-data and network-error views. statusWrapper is built lazily when initView assigns it to
 * recyclerView, so the layout must already be inflated by then. seletcPosition is shared by the
 * dropdown label, the popup's checked row and the range passed to the presenter.
 */
package com.sysator.cicada.tools.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.PermissionProvider
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.ToolItem
import com.sysator.cicada.tools.customer.create.CreateCustomerActivity
import com.sysator.cicada.tools.customer.filter.DateUtilsWarap
import com.sysator.cicada.tools.customer.lists.choicefollow.ChoiceFollowUpActivity
import com.sysator.cicada.tools.customer.lists.contracted.ContractedCustomersActivity
import com.sysator.cicada.tools.customer.lists.develop.DevelopCustomersActivity
import com.sysator.cicada.tools.customer.lists.followrecord.FollowUpRecordActivity
import com.sysator.cicada.tools.customer.lists.highseas.HighSeasCustomerActivity
import com.sysator.cicada.tools.customer.search.CustomerSearchActivity
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.view.popupwindow.SingleChoicePopupWindow
import kotlinx.android.synthetic.main.activity_custom_manage.*
import kotlinx.android.synthetic.main.customer_manage_type.view.*

class CustomerManageActivity :
    PresenterActivity<CustomerManageContract.Presenter>(),
    CustomerManageContract.View {


    companion object {

        /**
         * Only builds the Intent; the caller decides how to start it.
         */
        fun open(context: Context): Intent {
            return Intent(context, CustomerManageActivity::class.java)
        }

        /**
         * All three codes are handled the same way in onActivityResult; the two public ones can be
         * used as request codes from outside this class.
         */
        private const val REQUEST_REFRESH = 0x110
        const val REQUEST_CREAT_RECORD = 0x220
        const val REQUEST_CUSTOMER_DETAILS = 0x223
    }


    // Returned by getContentViewLayoutId so the base activity inflates this layout, which the
    // synthetic view references below rely on.
    private val contentViewLayoutId: Int = R.layout.activity_custom_manage

    // Index into titleItems, kept in 0..2 by the popup's choices; initialView shows titleItems[0].
    internal var seletcPosition = 0
    internal val titleItems = arrayListOf("今日", "明日", "未来一周")

    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }
    internal val adapter by lazy { CustomerAdapter(this, "4") }
    // The Space holder registered under -3 is a blank placeholder, and currentStatus starts at -3,
    // so the list stays empty until the first response replaces the status.
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>()
            .also {
                it.client = adapter
                // 无数据
                GlobeStatusViewHolder.globalEmptyHolder(recyclerView)
                    .apply {
                        // 显示空数据图标
                        containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                            .setIcon(0, size = 70, res = R.string.icon_no_data)
                        // 设置消息文本
                        containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无数据"
                    }
                    .also { statusView -> it.addStatusView(-2, statusView) }

                // 错误网络
                GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView)
                    .apply {
                        // The retry button on the -5 view goes back to the blank -3 status (only
                        // if no rows are held) and asks the presenter to reload.
                        containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(
                            0,
                            size = 70,
                            res = R.string.icon_network_error
                        )
                        containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                        containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
                        containerView.findViewById<Button>(R.id.txtAction).singleClick {
                            showStatusIf(-3, false)
                            presenter.onRefreshCustomerList()
                        }
                    }
                    .also { statusView -> it.addStatusView(-5, statusView) }


                // 加载中
                it.addStatusView(-3, CacheViewHolder(Space(this)))
                it.currentStatus = -3
            }
    }

    // Normal touch dispatch runs only when the gesture holder returns true for this event; if it
    // returns false, super.dispatchTouchEvent is skipped and the activity reports the event as not
    // handled.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean =
        gestureDetectorHolder.dispatchMotionEvent(ev, iftActionRight, iftActionLeft) &&
            super.dispatchTouchEvent(ev)

    // Called by PresenterActivity to build the presenter that the presenter calls in this class
    // use.
    override fun createPresenter(): CustomerManageContract.Presenter =
        CustomerManagePresenter(this, CustomerManageModule())


    override fun getContentViewLayoutId(): Int = contentViewLayoutId

    // Wires the title bar, time dropdown, entry grid, customer list, floating menu and refresh
    // listener; statusWrapper is first touched here at the recyclerView assignment.
    override fun initView() {
        iftTitle.text = this.getString(R.string.customer_manager)
        iftActionRight.apply {
            setIcon(0, size = 14, res = R.string.icon_search)
            singleClick { startActivity(CustomerSearchActivity.newInstance(this@CustomerManageActivity)) }
        }

        iftActionLeft.apply {
            setIcon(0, size = 14, res = R.string.icon_left_allow)
            singleClick { onBackPressed() }
        }


        // The label is rebuilt the same way in the popup listener, so both paths show identical
        // text for a given position.
        txtTime.text = "${titleItems[seletcPosition]}  "
        iftTime.setIcon(0, size = 11, res = R.string.icon_title_dropdown)
        llTime.singleClick {
            val popupWindow = SingleChoicePopupWindow(-50F)
            popupWindow.apply {
                this.checkedPosition = seletcPosition
                // Updates the shared position and label, then asks the presenter for that range;
                // any index outside 0..2 falls back to today's range, the same as position 0.
                itemCheckedListener = { position ->
                    seletcPosition = position
                    txtTime.text = "${titleItems[seletcPosition]}  "
                    presenter.changeType(
                        when (position) {
                            0 -> DateUtilsWarap.getTimeRangeToDays()
                            1 -> DateUtilsWarap.getTimeRangeToTomorrow()
                            2 -> DateUtilsWarap.getTimeRangeToNext_7_Days()
                            else -> DateUtilsWarap.getTimeRangeToDays()
                        }
                    )

                }
                // Resets the dropdown arrow when the popup closes, undoing the 180-degree turn
                // made on opening.
                onDismissListener = {
                    ViewCompat.animate(iftTime)
                        .rotation(0F)
                        .setDuration(200)
                        .start()
                }
            }.create(this, titleItems)
            // The popup is shown as the animation's start action, so it appears as the arrow
            // begins rotating.
            ViewCompat.animate(iftTime)
                .withStartAction { popupWindow.show(llTime) }
                .rotation(180F)
                .setDuration(200)
                .start()
        }



        recyclerViewType.apply {
            // With four columns the four entries fill exactly one row.
            layoutManager = GridLayoutManager(this@CustomerManageActivity, 4)

            adapter = object : AutoRefreshAdapter<CacheViewHolder, ToolItem>() {

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                    return layoutInflater.inflate(R.layout.customer_manage_type, parent, false)
                        .let { CacheViewHolder(it) }
                        .apply {
                            itemView.apply {

                                background = ShadowDrawableHelper.allNoRadiusByNoEdgesDrawable(
                                    this@CustomerManageActivity,
                                    background
                                )
                            }
                        }

                }

                override fun onBindViewHolder(helper: CacheViewHolder, position: Int) {

                    // With four items in four columns, position 3 is the last cell of the row, so
                    // its left-side view is hidden; any other size or position shows it.
                    if (size == 4 && position == 3) {
                        helper.containerView.viewLeft.visibility = View.GONE
                    } else {
                        helper.containerView.viewLeft.visibility = View.VISIBLE
                    }

                    val item = this[position]
                    helper.containerView.iftDevelopCustomerImage.apply {
                        // Text is cleared before setIcon so a recycled holder does not keep its
                        // previous content.
                        text = ""
                        setIcon(0, res = item.imageRes, size = 18)
                        setTextColor(ContextCompat.getColor(this@CustomerManageActivity, item.colorRes))
                    }

                    helper.containerView.tvDevelopCustomerText.apply {
                        text = item.name
                    }

                    // Clicks are routed by comparing the item's name with the same string
                    // resources used to build the items below; a name that matches none of them
                    // does nothing.
                    helper.itemView.singleClick {
                        when (item.name) {
                            getString(R.string.develop_customer) -> {
                                startActivityWithTransition(
                                    DevelopCustomersActivity.newIntent(this@CustomerManageActivity)
                                )

                            }
                            getString(R.string.subscribers_customer) -> {
                                startActivityWithTransition(
                                    ContractedCustomersActivity.newIntent(this@CustomerManageActivity)
                                )

                            }
                            getString(R.string.high_seas_customer) -> {
                                startActivityWithTransition(
                                    HighSeasCustomerActivity.newIntent(this@CustomerManageActivity)
                                )
                            }

                            getString(R.string.follow_up_records) -> {
                                startActivityWithTransition(FollowUpRecordActivity.newIntent(this@CustomerManageActivity))
                            }
                        }
                    }

                }
            }

            // 逐层拆开包装的适配器，找到 AutoRefreshAdapter 后填充入口项
            var wrapped: RecyclerView.Adapter<*>? = adapter
            // The loop unwraps AbsAdapterWrapper layers until it reaches an AutoRefreshAdapter; if
            // the chain ends on anything else, the cast yields null and an IllegalStateException
            // is thrown.
            if (wrapped != null) {
                while (wrapped is AbsAdapterWrapper<*> && wrapped !is AutoRefreshAdapter<*, *>) {
                    wrapped = wrapped.wrappedAdapter
                }
                @Suppress("UNCHECKED_CAST")
                val autoRefreshAdapter = wrapped as? AutoRefreshAdapter<CacheViewHolder, ToolItem>
                    ?: throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
                // Every entry passes false and a colour resource; onBindViewHolder uses the name,
                // imageRes and colorRes of each entry.
                autoRefreshAdapter.refresh(
                    arrayListOf(
                        ToolItem(getString(R.string.develop_customer), R.string.icon_customer_develop, false, R.color.color1b60ec),
                        ToolItem(getString(R.string.subscribers_customer), R.string.icon_customer_subscribers, false, R.color.color0abb87),
                        ToolItem(getString(R.string.high_seas_customer), R.string.icon_customer_high_seas, false, R.color.colore6182b),
                        ToolItem(getString(R.string.follow_up_records), R.string.icon_customer_follow_record, false, R.color.color1b60ec)
                    ),
                    null
                )
            }


        }


        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@CustomerManageActivity)
            // This line triggers the lazy statusWrapper, which then builds its status views
            // against recyclerView.
            adapter = statusWrapper
        }


        // 浮动按钮

        iftFloatingAction.apply {
            setIcon(0, size = 16, txt = this@CustomerManageActivity.getString(R.string.icon_add))
            singleClick {

                BottomActionPopupWindow(context).apply {
                    // The menu contents depend on this permission check, which runs each time the
                    // button is clicked.
                    if (PermissionProvider.get().hasPermission("PRINCIPAL_CUSTOMER")) {
                        // Positions 0 and 1 both open CreateCustomerActivity and differ only in
                        // the integer passed; every choice uses REQUEST_REFRESH, so an OK result
                        // reloads the list.
                        this.setItems(arrayListOf("新建开发客户", "新建签约客户", "情况记录"))
                        this.itemCheckedListener = { position ->
                            when (position) {
                                0 -> {
                                    startActivityWithTransition(
                                        CreateCustomerActivity.newIntent(this@CustomerManageActivity, 2),
                                        REQUEST_REFRESH
                                    )
                                }
                                1 -> {
                                    startActivityWithTransition(
                                        CreateCustomerActivity.newIntent(this@CustomerManageActivity, 3),
                                        REQUEST_REFRESH
                                    )
                                }
                                2 -> {
                                    startActivityWithTransition(
                                        ChoiceFollowUpActivity.newIntent(this@CustomerManageActivity),
                                        REQUEST_REFRESH
                                    )

                                }
                            }
                        }
                    } else {
                        // Without the permission only one entry exists, so position 0 maps to the
                        // follow-up choice screen.
                        this.setItems(arrayListOf("情况记录"))
                        this.itemCheckedListener = { position ->
                            when (position) {
                                0 -> {
                                    startActivityWithTransition(
                                        ChoiceFollowUpActivity.newIntent(this@CustomerManageActivity),
                                        REQUEST_REFRESH
                                    )

                                }
                            }
                        }
                    }

                }.show(titleBar)
            }
        }


        // Pull-down reloads the first page and pull-up asks for more; the results come back
        // through responseCustomerList and responseMoreCustomerList.
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(listLoader: AbsRefreshLayout) {
                presenter.onRefreshCustomerList()
            }

            override fun onLoading(listLoader: AbsRefreshLayout) {
                presenter.loadMoreCustomerList()
            }

        })
    }

    // The base loading view is shown only when neither a pull refresh nor a load-more is in
    // progress. If refreshLayout is null, the comparisons with false are false, so it is never
    // shown. For example, show=true while isRefreshing=true passes false.
    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(
            show && refreshLayout?.isLoadingMore == false
                && refreshLayout?.isRefreshing == false
        )

        // Hiding always ends any pull indicator, so a refresh or load-more stops spinning when the
        // request finishes.
        if (!show) {
            refreshLayout?.onLoadFinished()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results from launched screens leave the list untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_CREAT_RECORD, REQUEST_REFRESH, REQUEST_CUSTOMER_DETAILS -> {
                presenter.onRefreshCustomerList()
            }
        }

    }


    // refresh replaces all rows with this page, and the empty-data view is requested only after
    // that check finds the adapter holds no rows.
    override fun responseCustomerList(commentBeanList: ResponseCustomerBean) {
        txtCustomerCount.text = "${commentBeanList.count}个客户需要跟进"

        adapter.refresh(commentBeanList.results, null)

        // 列表为空时显示无数据
        statusWrapper.setCurrentStatusIf(-2) {
            adapter.isEmpty()
        }
    }

    // Appends the next page without touching the status view; the footer is ended by
    // showLoadingView(false).
    override fun responseMoreCustomerList(commentBeanList: ResponseCustomerBean) {
        adapter.addAll(commentBeanList.results)
    }

    // A null or non-network throwable goes to the base error handling; network errors switch the
    // list to the -5 retry view and clear its rows.
    override fun showError(t: Throwable?) {
        if (t != null && t.isNetWorkError()) {
            showStatusIf(-5, true)
        } else {
            super.showError(t)
        }
    }


    // With force the rows are cleared first, so the status always applies. For example, a network
    // error with 10 rows loaded clears them and shows -5. Without force the status applies only
    // while the list is already empty.
    internal fun showStatusIf(status: Int, force: Boolean) {

        if (force) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) {
            adapter.isEmpty() || force
        }
    }
}
