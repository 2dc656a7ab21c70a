/*
 * Shows one project's finance records of a single kind, chosen by the integer extra "type" (1 to
 * 5), and lets a user with the matching write permission open the editor for a new record. The
 * activity reads the type and project bean from its intent, builds a FinanceListPresenter with
 * them, and the presenter drives the view through showRefresh, showLoadMore, showHeader,
 * showTitle, showEmptyView, showLoadingView and showError. Rows live in FinanceListAdapter, which
 * is wrapped by a HeaderAndFooterWrapper for the summary header and then by a StatusWrapper that
 * swaps in loading, error and empty views. Those views and the floating add button are both gated
 * on Permissions.hasWritePermission. A successful editor result triggers presenter.onRefresh and
 * is passed back to this screen's caller.
 */
package com.sysator.cicada.tools.finance.list

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.finance.contract.create.ContractEditActivity
import com.sysator.cicada.tools.finance.invoice.create.InvoiceEditActivity
import com.sysator.cicada.tools.finance.pay.create.PayEditActivity
import com.sysator.cicada.tools.finance.receipt.create.ReceiptEditActivity
import com.sysator.cicada.tools.finance.stamp.create.StampEditActivity
import com.sysator.cicada.view.iconfont.AssertTypefaceSpan
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout
import kotlinx.android.synthetic.main.activity_finance_list.*

class FinanceListActivity : PresenterActivity<FinanceListContract.Presenter>(), FinanceListContract.View {
    companion object {
        /**
         * Extra key shared by getIntent and the lazy projectDetailBean reader, so both sides must
         * keep using this constant.
         */
        private const val KEY_PROJECT_BEAN = "projectBean"

        /**
         * Builds the launch intent. A type of 1 to 5 picks the record kind; any other value gives
         * a blank title, no add button and only the plain empty message.
         */
        fun getIntent(context: Context, type: Int, projectBean: ProjectDetailBean, contractAmount: String = ""): Intent {
            return Intent(context, FinanceListActivity::class.java).putExtra("type", type)
                    .putExtra(KEY_PROJECT_BEAN, projectBean)
                    .putExtra("contractAmount", contractAmount)

        }
    }

    // Read on first use. When the extra is missing it falls back to 0, which matches no branch in
    // any of the when blocks below.
    private val type by lazy { intent.getIntExtra("type", 0) }
    //项目详情信息
    private val projectDetailBean by lazy {
        // Read lazily from the intent. The adapter and showEmptyView dereference it without a null
        // check, so every launch must carry this extra.
        intent.getParcelableExtra<ProjectDetailBean>(KEY_PROJECT_BEAN)
    }


    // The adapter receives the project's lawFirmId, or an empty string when that field is null.
    private val adapter by lazy {
        FinanceListAdapter(projectDetailBean.lawFirmId
                ?: "")
    }
    private val headerViewHolder by lazy {
        // Inflated against recyclerView with attachToRoot false, so it gets the list's layout
        // params but is attached by the wrapper. showHeader casts the root to TextView, so the
        // header layout's root must be a TextView.
        CacheViewHolder(layoutInflater.inflate(R.layout.header_finance_list, recyclerView, false))
    }
    private val headerAndFooterWrapper by lazy {
        // Middle layer of the adapter chain: it delegates rows to the finance adapter and places
        // the header holder under key 1 above them.
        HeaderAndFooterWrapper<CacheViewHolder>().apply {
            setClient(this@FinanceListActivity.adapter)
            addHeader(1, headerViewHolder)
        }
    }
    //状态:-3 加载中, -5 网络错误, -4 空数据(可新建), -2 空数据
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(headerAndFooterWrapper)
            // The loading status is just a blank Space placeholder.
            addStatusView(-3, CacheViewHolder(Space(this@FinanceListActivity)))
            addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
                containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
                // Retry first switches back to the loading status, so the error view is replaced
                // while the request runs, then restarts the presenter's initial load with
                // subscribe().
                containerView.findViewById<Button>(R.id.txtAction).singleClick {
                    showStatus(-3)
                    presenter.subscribe()
                }
            })
            setCurrentStatus(-3)
        }
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_finance_list

    // Sets the toolbar, attaches the adapter chain, decides the initial add-button visibility and
    // wires pull-to-refresh to the presenter.
    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.singleClick { onBackPressed() }
        // Default title from the type. showTitle can replace it later.
        iftTitle.text = when (type) {
            1 -> {
                "用章"
            }
            2 -> {
                "合同"

            }
            3 -> {
                "收款"
            }
            4 -> {
                "发票"

            }
            5 -> {
                "支出"
            }
            else -> {
                ""
            }
        }
        iftActionRight.visibility = View.GONE

        recyclerView.layoutManager = LinearLayoutManager(this)
        // The outermost wrapper must be the attached adapter. Attaching the inner adapter directly
        // would drop both the header and the status views.
        recyclerView.adapter = statusWrapper

        // The button starts visible whenever the permission holds. showStatus later hides it while
        // the list is empty, because the -4 empty view then offers its own create button.
        if (checkTypeAndPermission(type)) {
            iftFloatingAction.visibility = View.VISIBLE
            iftFloatingAction.setIcon(0, 16, R.string.icon_add)
            iftFloatingAction.singleClick {
                //新建
                createFinance()
            }
        } else {
            iftFloatingAction.visibility = View.GONE
        }
        // Pull-up loading is disabled, so onLoading stays empty and only pull-down refresh reaches
        // the presenter.
        refreshLayout.setPullLoadEnable(false)
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onLoading(listLoader: AbsRefreshLayout?) {
            }

            override fun onRefresh(listLoader: AbsRefreshLayout?) {
                presenter.onRefresh()
            }

        })
    }

    // Maps the type to a permission code and asks Permissions about presenter.projectInfo.id. For
    // example, type 4 checks "ADD_INVOICE", while type 0 or 6 returns false without any lookup.
    private fun checkTypeAndPermission(type: Int): Boolean {
        return when (type) {
            1 -> {
                //新建用章
                Permissions.hasWritePermission(presenter.projectInfo.id, "ADD_OFFICIAL_SEAL")
            }
            2 -> {
                //新建合同
                Permissions.hasWritePermission(presenter.projectInfo.id, "ADD_CONTRACT")
            }
            3 -> {
                //新建收款
                Permissions.hasWritePermission(presenter.projectInfo.id, "ADD_GATHERING")
            }
            4 -> {
                //新建发票
                Permissions.hasWritePermission(presenter.projectInfo.id, "ADD_INVOICE")
            }
            5 -> {
                //新建支出
                Permissions.hasWritePermission(presenter.projectInfo.id, "ADD_EXPEND")
            }
            else -> {
                false
            }
        }
    }

    // Creating the presenter forces both lazy properties, so the intent extras must already be
    // present when the base activity calls this.
    override fun createPresenter(): FinanceListPresenter {
        return FinanceListPresenter(this, FinanceListModule(), type, projectDetailBean)
    }

    // Replaces all rows, then requests status -4 through showStatus. The condition given there is
    // adapter.isEmpty, and the add button's visibility is recomputed from the new contents.
    override fun showRefresh(data: List<FinanceBean>) {
        adapter.refresh(data, null)
        showStatus(-4)
    }

    // Appends a page of rows without touching the status or the add button.
    override fun showLoadMore(data: List<FinanceBean>) {
        adapter.addAll(data)
    }

    // For example, a 9-character header gets the accent colour and the asset font on indices 5 to
    // 8 (end index 9 exclusive). A header of 5 or fewer characters is set unstyled.
    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the span unstyled.
    override fun showHeader(header: String) {
        //第5个字符之后高亮显示
        if (header.length > 5) {
            var stringBuilder = SpannableString(header)
            stringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), 5, stringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            stringBuilder.setSpan(
                    AssertTypefaceSpan("DINCond-BoldRegular_0.ttf"),
                    5, stringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            (headerViewHolder.itemView as TextView).text = stringBuilder
        } else {
            (headerViewHolder.itemView as TextView).text = header
        }

    }

    // Overrides the type-based title set in initView.
    override fun showTitle(title: String) {
        iftTitle.text = title
    }

    // Builds fresh holders for statuses -4 and -2 on each call. The parameter type shadows the
    // activity's field, so the labels and permission codes here follow the argument, while
    // createFinance still branches on the field.
    override fun showEmptyView(type: Int) {
        // Status -4: with write permission it shows the invitation message and a visible button
        // that calls createFinance. Otherwise it shows the plain no-data message and hides the
        // button. Types outside 1 to 5 always get the plain form.
        statusWrapper.addStatusView(-4, GlobeStatusViewHolder
                .globalSingleActionHolder2(recyclerView)
                .apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, R.string.icon_no_data)
                    val financeName = when (type) {
                        1 -> {
                            "用章"
                        }
                        2 -> {
                            "合同"

                        }
                        3 -> {
                            "收款"
                        }
                        4 -> {
                            "发票"

                        }
                        5 -> {
                            "支出"
                        }
                        else -> {
                            ""
                        }
                    }
                    // Permission here is checked against projectDetailBean.id, with an empty
                    // string when null, rather than presenter.projectInfo.id as in
                    // checkTypeAndPermission.
                    val pid = projectDetailBean.id ?: ""
                    when (type) {

                        1 -> {
                            //新建用章
                            if (Permissions.hasWritePermission(pid, "ADD_OFFICIAL_SEAL")) {
                                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据,快去创建吧!"
                                containerView.findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
                                containerView.findViewById<Button>(R.id.txtAction).text = "新建${financeName}"
                                containerView.findViewById<Button>(R.id.txtAction).singleClick {
                                    //新建
                                    createFinance()
                                }
                            } else {
                                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据"
                                containerView.findViewById<Button>(R.id.txtAction).visibility = View.GONE
                            }
                        }
                        2 -> {
                            //新建合同
                            if (Permissions.hasWritePermission(pid, "ADD_CONTRACT")) {
                                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据,快去创建吧!"
                                containerView.findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
                                containerView.findViewById<Button>(R.id.txtAction).text = "新建${financeName}"
                                containerView.findViewById<Button>(R.id.txtAction).singleClick {
                                    //新建
                                    createFinance()
                                }
                            } else {
                                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据"
                                containerView.findViewById<Button>(R.id.txtAction).visibility = View.GONE
                            }
                        }
                        4 -> {
                            //新建发票
                            if (Permissions.hasWritePermission(pid, "ADD_INVOICE")) {
                                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据,快去创建吧!"
                                containerView.findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
                                containerView.findViewById<Button>(R.id.txtAction).text = "新建${financeName}"
                                containerView.findViewById<Button>(R.id.txtAction).singleClick {
                                    //新建
                                    createFinance()
                                }
                            } else {
                                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据"
                                containerView.findViewById<Button>(R.id.txtAction).visibility = View.GONE
                            }
                        }
                        3 -> {
                            //新建收款
                            if (Permissions.hasWritePermission(pid, "ADD_GATHERING")) {
                                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据,快去创建吧!"
                                containerView.findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
                                containerView.findViewById<Button>(R.id.txtAction).text = "新增${financeName}"
                                containerView.findViewById<Button>(R.id.txtAction).singleClick {
                                    //新建
                                    createFinance()
                                }
                            } else {
                                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据"
                                containerView.findViewById<Button>(R.id.txtAction).visibility = View.GONE
                            }
                        }
                        5 -> {
                            //新建支出
                            if (Permissions.hasWritePermission(pid, "ADD_EXPEND")) {
                                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据,快去创建吧!"
                                containerView.findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
                                containerView.findViewById<Button>(R.id.txtAction).text = "新增${financeName}"
                                containerView.findViewById<Button>(R.id.txtAction).singleClick {
                                    //新建
                                    createFinance()
                                }
                            } else {
                                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据"
                                containerView.findViewById<Button>(R.id.txtAction).visibility = View.GONE
                            }
                        }
                        else -> {
                            containerView.findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据"
                            containerView.findViewById<Button>(R.id.txtAction).visibility = View.GONE
                        }
                    }
                })
        // Status -2: a plain no-data message with no action. showError selects it for failures
        // other than network errors.
        statusWrapper.addStatusView(-2, GlobeStatusViewHolder
                .globalEmptyHolder(recyclerView)
                .apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_data)
                    val financeName = when (type) {
                        1 -> {
                            "用章"
                        }
                        2 -> {
                            "合同"

                        }
                        3 -> {
                            "收款"

                        }
                        4 -> {
                            "发票"

                        }
                        5 -> {
                            "支付"
                        }
                        else -> {
                            ""
                        }
                    }
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无${financeName}数据"
                })

    }

    // When show is true, the base loading overlay appears only if neither pull-refresh nor
    // load-more is in progress. Hiding always passes false and also calls onLoadFinished, which
    // resets the pull indicator whichever path started the load.
    override fun showLoadingView(show: Boolean) {
        //下拉刷新或加载更多时不显示加载框
        super.showLoadingView(
                if (show)
                    refreshLayout.isRefreshing.not() && refreshLayout.isLoadingMore.not()
                else
                    false
        )
        if (show.not()) {
            refreshLayout.onLoadFinished()
        }
    }

    // A null throwable fails the isNetWorkError test and takes the else path:
    // super.showError(null), then status -2.
    override fun showError(t: Throwable?) {
        if (t?.isNetWorkError() == true) {
            showStatus(-5)
        } else {
            super.showError(t)
            showStatus(-2)
        }
    }


    // Clearing happens before the status change, so the adapter.isEmpty condition sees the cleared
    // list. This method is private and no caller here passes true.
    private fun showStatus(status: Int, isClearAdapter: Boolean = false) {
        if (isClearAdapter) {
            adapter.clear()
        }

        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty }
        // Visible only when rows exist and the permission holds. For example, type 2 with 3 rows
        // and ADD_CONTRACT shows the button; 0 rows hides it regardless of permission.
        iftFloatingAction.visibility = if (adapter.isEmpty.not() && checkTypeAndPermission(type)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    // Opens the editor that matches the field type, with request code 1; types outside 1 to 5 do
    // nothing. onActivityResult handles the outcome.
    private fun createFinance() {
        when (type) {
            1 -> {
                //新建用章
                startActivityForResult(StampEditActivity.getIntent(this, presenter.projectInfo, false), 1)
            }
            2 -> {
                //新建合同
                startActivityForResult(ContractEditActivity.getIntent(this, presenter.projectInfo), 1)
            }
            3 -> {
                //新建收款
                startActivityForResult(ReceiptEditActivity.getIntent(this, presenter.projectInfo, false), 1)
            }
            4 -> {
                //新建发票
                startActivityForResult(InvoiceEditActivity.getIntent(this, presenter.projectInfo, false), 1)
            }
            5 -> {
                //新建支付
                startActivityForResult(PayEditActivity.getIntent(this, presenter.projectInfo, false), 1)
            }
        }
    }

    // The request code is not checked, so any child returning RESULT_OK reloads the list. Setting
    // RESULT_OK here also reports that outcome to whichever screen opened this one.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            presenter.onRefresh()
            setResult(Activity.RESULT_OK)
        }
    }

    // Only when the -4 empty view is current, permission is re-checked to switch between the
    // invitation with a create button and the plain message. Widgets are found through the
    // activity's findViewById, so the first views in the hierarchy with these ids are the ones
    // changed. Types outside 1 to 5 leave them untouched.
    override fun onPermissionChanged() {
        super.onPermissionChanged()
        //如果当前显示空数据
        if (statusWrapper.getCurrentStatus() == -4) {

            val financeName = when (type) {
                1 -> {
                    "用章"
                }
                2 -> {
                    "合同"

                }
                3 -> {
                    "收款"

                }
                4 -> {
                    "发票"

                }
                5 -> {
                    "支出"
                }
                else -> {
                    ""
                }
            }
            // Same permission source as showEmptyView, with an empty string when the bean id is
            // null.
            val pid = projectDetailBean.id ?: ""
            when (type) {

                1 -> {
                    //新建用章
                    if (Permissions.hasWritePermission(pid, "ADD_OFFICIAL_SEAL")) {
                        findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据,快去创建吧!"
                        findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
                        findViewById<Button>(R.id.txtAction).text = "新建${financeName}"
                        findViewById<Button>(R.id.txtAction).singleClick {
                            //新建
                            createFinance()
                        }
                    } else {
                        findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据"
                        findViewById<Button>(R.id.txtAction).visibility = View.GONE
                    }
                }
                2 -> {
                    //新建合同
                    if (Permissions.hasWritePermission(pid, "ADD_CONTRACT")) {
                        findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据,快去创建吧!"
                        findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
                        findViewById<Button>(R.id.txtAction).text = "新建${financeName}"
                        findViewById<Button>(R.id.txtAction).singleClick {
                            //新建
                            createFinance()
                        }
                    } else {
                        findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据"
                        findViewById<Button>(R.id.txtAction).visibility = View.GONE
                    }
                }
                4 -> {
                    //新建发票
                    if (Permissions.hasWritePermission(pid, "ADD_INVOICE")) {
                        findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据,快去创建吧!"
                        findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
                        findViewById<Button>(R.id.txtAction).text = "新建${financeName}"
                        findViewById<Button>(R.id.txtAction).singleClick {
                            //新建
                            createFinance()
                        }
                    } else {
                        findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据"
                        findViewById<Button>(R.id.txtAction).visibility = View.GONE
                    }
                }
                3 -> {
                    //新建收款
                    if (Permissions.hasWritePermission(pid, "ADD_GATHERING")) {
                        findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据,快去创建吧!"
                        findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
                        findViewById<Button>(R.id.txtAction).text = "新建${financeName}"
                        findViewById<Button>(R.id.txtAction).singleClick {
                            //新建
                            createFinance()
                        }
                    } else {
                        findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据"
                        findViewById<Button>(R.id.txtAction).visibility = View.GONE
                    }
                }
                5 -> {
                    //新建支出
                    if (Permissions.hasWritePermission(pid, "ADD_EXPEND")) {
                        findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据,快去创建吧!"
                        findViewById<Button>(R.id.txtAction).visibility = View.VISIBLE
                        findViewById<Button>(R.id.txtAction).text = "新增${financeName}"
                        findViewById<Button>(R.id.txtAction).singleClick {
                            //新建
                            createFinance()
                        }
                    } else {
                        findViewById<TextView>(R.id.txtActionMessage).text = "暂无${financeName}数据"
                        findViewById<Button>(R.id.txtAction).visibility = View.GONE
                    }
                }

            }

        }
    }
}
