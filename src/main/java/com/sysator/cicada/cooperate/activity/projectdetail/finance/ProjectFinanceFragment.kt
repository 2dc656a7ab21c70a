/*
 * Shows a project's finance summary and a tabbed list of its contracts, stamp uses, incomes,
 * invoices and payments, and lets the user open or create entries. The presenter delivers data
 * through onProjectFinanceOverviewInfoLoad and refreshFinanceData, and the fragment asks for it
 * through fetchProjectFinance and loadFinanceListData. selectTab is where the selected tab is
 * restyled, currentSelectListType is set and the matching list is loaded. Create and detail
 * screens are both started with REQUEST_REFRESH, so a successful return goes through
 * onActivityResult, which reloads the summary and either reloads the current list or switches to
 * the tab of the returned finance type.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.finance

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.lihang.ShadowLayout
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.cooperate.activity.createfinance.CreateFinanceActivity
import com.sysator.cicada.cooperate.activity.financedetail.FinanceDetailActivity
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailActivity
import com.sysator.cicada.cooperate.activity.projectdetail.RefreshAgent
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOperateAccess
import com.sysator.cicada.cooperate.entity.FinanceContract
import com.sysator.cicada.cooperate.entity.FinanceIncome
import com.sysator.cicada.cooperate.entity.FinanceInvoice
import com.sysator.cicada.cooperate.entity.FinanceItem
import com.sysator.cicada.cooperate.entity.FinancePay
import com.sysator.cicada.cooperate.entity.FinanceStamp
import com.sysator.cicada.cooperate.entity.ProjectFinanceOverviewInfo
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.StringUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

import java.math.BigDecimal

/**
 * Also acts as a RefreshAgent, so the host can call refresh to reload both the summary and the
 * list of the selected tab.
 */
class ProjectFinanceFragment : PresenterFragment<ProjectFinancePresenter>(), ProjectFinanceContract.View,
    RefreshAgent {
    companion object {
        /**
         * Argument key used by both newInstance and projectId; the two must match or projectId
         * throws.
         */
        private const val PROJECT_ID = "peojectId"
        /**
         * One request code is shared by the create and detail screens, so onActivityResult handles
         * both returns the same way.
         */
        private const val REQUEST_REFRESH = 100
        /**
         * Only the project id is passed, through arguments, so it can be read again when the
         * fragment is recreated.
         */
        fun newInstance(projectId: String): ProjectFinanceFragment {
            val bundle = Bundle()
            bundle.putString(PROJECT_ID, projectId)
            return ProjectFinanceFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * financeTypeInt is not read here; the enum value itself is what is passed to the presenter
     * and to the create and detail intents. PROJECT has no tab, so selecting it in
     * onActivityResult throws.
     */
    enum class FinanceType(val typeName: String, val financeTypeInt: Int) {
        CONTRACT("合同", 5),
        STAMP("用章", 4),
        INCOME("收款", 7),
        INVOICE("发票", 6),
        PAY("支出", 8),
        PROJECT("项目", 11);
    }

    /**
     * Read on first use and cached; throws if the fragment was built without newInstance or the
     * key is absent.
     */
    private val projectId: String by lazy {
        arguments?.getString(PROJECT_ID) ?: throw IllegalArgumentException("项目ID不能为null")
    }

    /**
     * Stays null until the first selectTab call with a known tab id, and refresh skips the list
     * reload while it is null.
     */
    private var currentSelectListType: FinanceType? = null

    /**
     * isLoading is ignored; the summary is always fetched, and the list only when a tab has been
     * chosen.
     */
    override fun refresh(isLoading: Boolean) {
        presenter.fetchProjectFinance(projectId)
        if (currentSelectListType != null) {
            presenter.loadFinanceListData(projectId, currentSelectListType!!)
        }
    }

    /**
     * Created with the fragment; it is an inner class so its click handlers can use the fragment's
     * context and start activities for a result.
     */
    val financeAdapter = FinanceItemAdapter()

    // Status -2 shows the empty view while the list has no items
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        // Lazy because it calls requireView; it must first be read after the view exists, which
        // initView does when setting the RecyclerView adapter.
        StatusWrapper<CacheViewHolder>().also {
            it.addStatusView(
                -2,
                GlobeStatusViewHolder.globalEmptyHolder(requireView().findViewById(R.id.rvFinanceList))
                    .also {
                        it.containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                            .setIcon(0, 84, R.string.icon_no_data, true)
                        it.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂时还没有任何数据哦！"
                    }
            )
            it.setClient(financeAdapter)
            // Checked once here and again in refreshFinanceData, because the wrapper does not
            // recompute the empty state on its own after the adapter changes.
            it.setCurrentStatusIf(-2) { financeAdapter.itemCount == 0 }
        }

    }

    override fun createPresenter(): ProjectFinancePresenter {
        return ProjectFinancePresenter(this, ProjectFinanceModule())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_project_finance
    }

    override fun initView() {
        // Only these five tab views get listeners; their ids must match the cases in selectTab or
        // a click restyles nothing and loads nothing.
        listOf<View>(
            requireView().findViewById(R.id.tvTabContract),
            requireView().findViewById(R.id.tvTabStamp),
            requireView().findViewById(R.id.tvTabIncome),
            requireView().findViewById(R.id.tvTabInvoice),
            requireView().findViewById(R.id.tvTabPay)
        ).forEach { tvTab ->
            tvTab.setOnClickListener {
                selectTab(tvTab)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvFinanceList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The RecyclerView gets the wrapper rather than financeAdapter, so it can swap in the
            // empty view.
            adapter = statusWrapper
        }
        requireView().findViewById<IconFontTextView>(R.id.iftFloatingAction).apply {
            setIcon(0, 16, R.string.icon_add, true)
            singleClick {
                showAddNewFinanceDialog()
            }
        }
        // Order matters: the adapter is attached before data arrives, and the Contract tab is
        // selected last, which sets currentSelectListType and loads the first list.
        presenter.fetchProjectFinance(projectId)
        selectTab(requireView().findViewById(R.id.tvTabContract))
    }

    private fun showAddNewFinanceDialog() {
        val popupWindow = BottomActionPopupWindow(requireContext()).also {
            it.setItems(arrayListOf("新增合同", "新增用章", "新增收款", "新增发票", "新增支出"))
            // The index follows the order of the labels above: 0 contract, 1 stamp, 2 income, 3
            // invoice, 4 payment. Each choice is checked against the project's access rights
            // before the create screen opens.
            it.setItemCheckedListener { index ->
                when (index) {
                    0 -> {
                        if (ProjectDetailActivity.hasAccess(ProjectOperateAccess.CONTRACT.name)) {
                            startActivityWithTransition(
                                CreateFinanceActivity.buildIntent(
                                    requireContext(),
                                    FinanceType.CONTRACT,
                                    false,
                                    false,
                                    projectId
                                ), REQUEST_REFRESH
                            )
                        } else {
                            ToastUtils.showToast("你没有操作项目合同的权限")
                        }
                    }
                    1 -> {
                        if (ProjectDetailActivity.hasAccess(ProjectOperateAccess.SEAL.name)) {
                            startActivityWithTransition(
                                CreateFinanceActivity.buildIntent(
                                    requireContext(),
                                    FinanceType.STAMP,
                                    false,
                                    false,
                                    projectId
                                ), REQUEST_REFRESH
                            )
                        } else {
                            ToastUtils.showToast("你没有操作项目用章的权限")
                        }
                    }
                    2 -> {
                        if (ProjectDetailActivity.hasAccess(ProjectOperateAccess.INCOME.name)) {
                            startActivityWithTransition(
                                CreateFinanceActivity.buildIntent(
                                    requireContext(),
                                    FinanceType.INCOME,
                                    false,
                                    false,
                                    projectId
                                ), REQUEST_REFRESH
                            )
                        } else {
                            ToastUtils.showToast("你没有操作项目收款的权限")
                        }
                    }
                    3 -> {
                        if (ProjectDetailActivity.hasAccess(ProjectOperateAccess.INVOICE.name)) {
                            startActivityWithTransition(
                                CreateFinanceActivity.buildIntent(
                                    requireContext(),
                                    FinanceType.INVOICE,
                                    false,
                                    false,
                                    projectId
                                ), REQUEST_REFRESH
                            )
                        } else {
                            ToastUtils.showToast("你没有操作项目发票的权限")
                        }
                    }
                    4 -> {
                        // The payment tab is checked against the EXPENDITURE right but opens the
                        // create screen with FinanceType.PAY.
                        if (ProjectDetailActivity.hasAccess(ProjectOperateAccess.EXPENDITURE.name)) {
                            startActivityWithTransition(
                                CreateFinanceActivity.buildIntent(
                                    requireContext(),
                                    FinanceType.PAY,
                                    false,
                                    false,
                                    projectId
                                ), REQUEST_REFRESH
                            )
                        } else {
                            ToastUtils.showToast("你没有操作项目支出的权限")
                        }
                    }
                }
            }
        }
        // If the fragment has no view at that moment, the popup is not shown.
        view?.let { popupWindow.show(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned screen reports which finance type it changed; when the extra is
                // missing, nothing is reloaded.
                val financeType = data?.getSerializableExtra("finance_type")
                if (financeType != null) {
                    // Same tab as before: only that list is reloaded, without restyling the tabs.
                    if (currentSelectListType != null && currentSelectListType == financeType) {
                        presenter.loadFinanceListData(projectId, currentSelectListType!!)
                    } else {
                        // Assigned before selectTab, which sets it again from the tab id. PROJECT
                        // has no tab and reaches the throwing else branch.
                        currentSelectListType = financeType as FinanceType
                        selectTab(
                            when (currentSelectListType) {
                                FinanceType.CONTRACT -> {
                                    requireView().findViewById<TextView>(R.id.tvTabContract)
                                }
                                FinanceType.STAMP -> {
                                    requireView().findViewById<TextView>(R.id.tvTabStamp)
                                }
                                FinanceType.INVOICE -> {
                                    requireView().findViewById<TextView>(R.id.tvTabInvoice)
                                }
                                FinanceType.INCOME -> {
                                    requireView().findViewById<TextView>(R.id.tvTabIncome)
                                }
                                FinanceType.PAY -> {
                                    requireView().findViewById<TextView>(R.id.tvTabPay)
                                }
                                else -> {
                                    throw IllegalArgumentException("cannot find this type")
                                }
                            }
                        )
                    }
                    // The summary is refetched in both branches, because a new or edited entry can
                    // change the totals.
                    presenter.fetchProjectFinance(projectId)
                }

            }
        }
    }

    private fun selectTab(pTab: View) {
        // Every ShadowLayout wrapper in the tab row is reset first, unselecting its first child
        // and hiding its shadow, so only one tab looks selected afterwards.
        requireView().findViewById<LinearLayout>(R.id.llTabContainer).children.forEach { childView ->
            if (childView is ShadowLayout) {
                childView.getChildAt(0).isSelected = false
                childView.setShadowHidden(true)
                childView.setLayoutBackground(Color.TRANSPARENT)
            }
        }
        pTab.isSelected = true
        // Each tab view is matched to its own ShadowLayout wrapper, which gets a white background
        // and a visible shadow.
        if (pTab == requireView().findViewById<TextView>(R.id.tvTabContract)) {
            requireView().findViewById<ShadowLayout>(R.id.hlTabContract).setShadowHidden(false)
            requireView().findViewById<ShadowLayout>(R.id.hlTabContract).setLayoutBackground(Color.WHITE)
        } else if (pTab == requireView().findViewById<TextView>(R.id.tvTabStamp)) {
            requireView().findViewById<ShadowLayout>(R.id.hlTabStamp).setShadowHidden(false)
            requireView().findViewById<ShadowLayout>(R.id.hlTabStamp).setLayoutBackground(Color.WHITE)
        } else if (pTab == requireView().findViewById<TextView>(R.id.tvTabIncome)) {
            requireView().findViewById<ShadowLayout>(R.id.hlTabIncome).setShadowHidden(false)
            requireView().findViewById<ShadowLayout>(R.id.hlTabIncome).setLayoutBackground(Color.WHITE)
        } else if (pTab == requireView().findViewById<TextView>(R.id.tvTabInvoice)) {
            requireView().findViewById<ShadowLayout>(R.id.hlTabInvoice).setShadowHidden(false)
            requireView().findViewById<ShadowLayout>(R.id.hlTabInvoice).setLayoutBackground(Color.WHITE)
        } else if (pTab == requireView().findViewById<TextView>(R.id.tvTabPay)) {
            requireView().findViewById<ShadowLayout>(R.id.hlTabPay).setShadowHidden(false)
            requireView().findViewById<ShadowLayout>(R.id.hlTabPay).setLayoutBackground(Color.WHITE)
        }
        // Tab id to list type; an unknown id gives null, so the current type and list are left as
        // they were.
        val financeType = when (pTab.id) {
            R.id.tvTabContract -> {
                FinanceType.CONTRACT
            }
            R.id.tvTabInvoice -> {
                FinanceType.INVOICE
            }
            R.id.tvTabStamp -> {
                FinanceType.STAMP
            }
            R.id.tvTabIncome -> {
                FinanceType.INCOME
            }
            R.id.tvTabPay -> {
                FinanceType.PAY
            }
            else -> {
                null
            }
        }
        if (financeType != null) {
            currentSelectListType = financeType
            presenter.loadFinanceListData(projectId, financeType)
        }
    }

    override fun onProjectFinanceOverviewInfoLoad(overviewInfo: ProjectFinanceOverviewInfo) {
        requireView().findViewById<TextView>(R.id.tvReceivablesValue).text =
            StringUtils.formatAmount2String(overviewInfo.receivables)
        requireView().findViewById<TextView>(R.id.tvHasReceiveMoneyValue).text =
            StringUtils.formatAmount2String(overviewInfo.income)
        // Outstanding amount is receivables minus income, clamped at zero when overpaid. For
        // example, 1000 receivable and 250.5 received gives 749.5; 1000.50 receivable and 1200
        // received gives -199.50, which shows as 0.
        var notReceive = BigDecimal(overviewInfo.receivables).subtract(BigDecimal(overviewInfo.income))
        notReceive = if (notReceive < BigDecimal.ZERO) BigDecimal.ZERO else notReceive
        // The clamped BigDecimal goes back through its string form, so it is formatted the same
        // way as the other amounts.
        requireView().findViewById<TextView>(R.id.tvNotReceiveMoneyValue).text =
            StringUtils.formatAmount2String(notReceive.toString())
        requireView().findViewById<TextView>(R.id.tvInvoiceAmountValue).text =
            StringUtils.formatAmount2String(overviewInfo.invoice)
        requireView().findViewById<TextView>(R.id.tvPayAmountValue).text =
            StringUtils.formatAmount2String(overviewInfo.expenditure)
    }

    /**
     * A null list from the presenter is treated as empty, which clears the adapter and shows the
     * empty view.
     */
    override fun refreshFinanceData(contractCache: List<FinanceItem>?) {
        financeAdapter.refresh(
            contractCache ?: ArrayList<FinanceItem>(),
            null
        )
        // The empty view is shown or hidden again from the new item count.
        statusWrapper.setCurrentStatusIf(-2) {
            financeAdapter.itemCount == 0
        }
    }

    inner class FinanceItemAdapter : AutoRefreshAdapter<CacheViewHolder, FinanceItem>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return CacheViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_proeject_finance_list, parent, false)
            )
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            val item = get(position)
            holder.containerView.findViewById<TextView>(R.id.tvName).text = item.name
            holder.containerView.findViewById<TextView>(R.id.tvValue).text = item.value
            // Each item's type is chosen from its runtime subclass, and CONTRACT is the default
            // for any FinanceItem that is none of the five.
            var financeType = FinanceType.CONTRACT
            if (item is FinanceContract) {
                financeType = FinanceType.CONTRACT
            } else if (item is FinanceStamp) {
                financeType = FinanceType.STAMP
            } else if (item is FinanceIncome) {
                financeType = FinanceType.INCOME
            } else if (item is FinanceInvoice) {
                financeType = FinanceType.INVOICE
            } else if (item is FinancePay) {
                financeType = FinanceType.PAY
            }
            // The value chosen above is copied into a val so the click lambda keeps this binding's
            // type.
            val mutableFinanceType = financeType
            holder.itemView.singleClick {
                // Started with REQUEST_REFRESH, so changes made in the detail screen come back
                // through onActivityResult.
                startActivityWithTransition(
                    FinanceDetailActivity.buildIntent(requireContext(), mutableFinanceType, item.id),
                    REQUEST_REFRESH
                )
            }
        }

    }
}
