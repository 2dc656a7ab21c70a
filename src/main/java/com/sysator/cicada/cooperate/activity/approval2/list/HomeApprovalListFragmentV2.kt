/*
 * Displays a paged list of approval records and forwards loading, paging, filtering and approve or
 * reject actions to an ApprovalListContractV2 presenter. Finance records are handled by a second
 * presenter, FinanceDetailPresenter, whose detail callbacks come back to the on...DetailLoad
 * methods here. Each of those callbacks branches on requestFinanceDetailFor, so that field must be
 * set before loadFinanceDetail is called. Results from the detail screen rebind one row, while
 * results from the finance edit screen reload the whole list. The pending and created counts that
 * arrive with each page are passed on to a parent HomeApproveFragment when there is one.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.cooperate.activity.approval2.detail.ApprovalDetailV2Activity
import com.sysator.cicada.cooperate.activity.approval2.detail.FinanceOperateDialog
import com.sysator.cicada.cooperate.activity.approval2.detail.FinanceRejectDialog
import com.sysator.cicada.cooperate.activity.create.ApprovalType
import com.sysator.cicada.cooperate.activity.createfinance.CreateFinanceActivity
import com.sysator.cicada.cooperate.activity.financedetail.FinanceDetailContract
import com.sysator.cicada.cooperate.activity.financedetail.FinanceDetailModule
import com.sysator.cicada.cooperate.activity.financedetail.FinanceDetailPresenter
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.cooperate.activity.projectdetail.RefreshAgent
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment.FinanceType
import com.sysator.cicada.cooperate.entity.ApprovalRecordV2
import com.sysator.cicada.cooperate.entity.FinanceContractDetail
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.cooperate.entity.FinanceInvoiceDetail
import com.sysator.cicada.cooperate.entity.FinancePayDetail
import com.sysator.cicada.cooperate.entity.FinanceProjectDetail
import com.sysator.cicada.cooperate.entity.FinanceStampDetail
import com.sysator.cicada.home.HomeApproveFragment
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.filter.FilterPopWindow
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.refresh.RefreshLayout
import kotlinx.android.synthetic.main.fragment_approval_list.*

class HomeApprovalListFragmentV2 : PresenterFragment<ApprovalListContractV2.Presenter>(),
    ApprovalListContractV2.View, FinanceDetailContract.View, RefreshAgent {

    // A separate presenter for finance records; it reports back through the
    // FinanceDetailContract.View overrides below, not through the list presenter.
    val financePresenter by lazy { FinanceDetailPresenter(this, FinanceDetailModule()) }

    // Chooses what the on...DetailLoad callbacks do when a detail arrives. It is public, so
    // callers set it to one of the FOR_ constants before calling loadFinanceDetail.
    var requestFinanceDetailFor = FOR_EDIT
    // Falls back to 1 when the fragment has no arguments or no "type" entry. Value 1 selects the
    // pending filter in createPresenter and turns off useLazy in onCreate.
    val sourceType by lazy { arguments?.getInt(EXTRA_TYPE, 1) ?: 1 }

    // Holds the rows, but the RecyclerView is attached to statusWrapper, which wraps this adapter
    // so that status views can replace the list.
    val adapter: AutoRefreshAdapter<CacheViewHolder, ApprovalRecordV2> by lazy { ApprovalAdapterFactory(this).invoke() }
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy { StatusWrapperFactory(this).invoke() }
    // Built on first use, which is the first call to showApprovalFilters.
    private val filterPopWindow: FilterPopWindow by lazy { FilterPopWindowInit(this).invoke() }

    companion object {

        private const val EXTRA_TYPE = "type"
        /**
         * Mode codes for requestFinanceDetailFor. FOR_FINANCE_OPERATE is acted on only for income
         * details.
         */
        private const val FOR_EDIT = 1
        private const val FOR_URGE = 2
        private const val FOR_RECALL = 3
        private const val FOR_FINANCE_OPERATE = 4

        /**
         * The detail screen is started with this code, and its result rebinds a single row in
         * onActivityResult.
         */
        private const val REQUEST_CONTENT = 1

        /**
         * The finance edit screens are started with this code, and their result re-enables
         * load-more and reloads the list.
         */
        private const val REQUEST_REFRESH = 1030

        fun newInstance(type: Int): HomeApprovalListFragmentV2 {
            return HomeApprovalListFragmentV2().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_TYPE, type)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_approval_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only sourceType 1 sets the base fragment's useLazy flag to false.
        useLazy = sourceType != 1
    }

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(activityOrThrowable)
        DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
            setDrawable(recyclerView.resources.getDrawable(R.drawable.divider_line))
            recyclerView.addItemDecoration(this)
        }
        recyclerView.adapter = statusWrapper
        // Pull-to-refresh is switched off, so full reloads come from refresh(), activity results
        // or the presenter. The listener below still handles load-more.
        refreshLayout.setPullRefreshEnable(false)
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onLoading(listLoader: AbsRefreshLayout) {
                presenter.onLoadMore()
            }

            override fun onRefresh(listLoader: AbsRefreshLayout) {
                // Load-more is enabled again here because onAllRecordLoaded turns it off once the
                // last page has arrived.
                refreshLayout.setPullLoadEnable(true)
                presenter.onRefresh()
            }

        })
        iftFloatingAction.visibility = View.GONE
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun createPresenter(): ApprovalListContractV2.Presenter {
        // The starting filter has id "1" in both cases, with the label "待审核" (pending review) when
        // sourceType is 1 and "全部" (all) otherwise.
        return ApprovalListPresenterV2(
            this, ApprovalListModuleV2(), sourceType,
            if (sourceType == 1) NormalFilter("1", "待审核") else NormalFilter("1", "全部")
        )
    }

    override fun onUserProjectAccessLoaded(accesses: ArrayList<String>) {

    }

    override fun showRefresh(approvals: List<ApprovalRecordV2>, my_pending_approve_count: Int?, my_create_approve_count: Int?) {
        // Replaces all rows. The status call that follows shows status -2 only if the new list is
        // empty.
        adapter.refresh(approvals, null)
        showStatusIf(-2, false)
        (parentFragment as? HomeApproveFragment)?.setNoticeCount(my_pending_approve_count, my_create_approve_count)
    }

    override fun showLoadMore(approvals: List<ApprovalRecordV2>, my_pending_approve_count: Int?, my_create_approve_count: Int?) {
        adapter.addAll(approvals)
        (parentFragment as? HomeApproveFragment)?.setNoticeCount(my_pending_approve_count, my_create_approve_count)
    }


    override fun showApprovalsCount(count: Int) {

    }

    override fun onFinanceProjectDetailLoad(projectDetail: FinanceProjectDetail) {
        // Project details are acted on only in FOR_EDIT mode, and then open the project detail
        // screen. Urge and recall do nothing for projects.
        if (requestFinanceDetailFor == FOR_EDIT) {
            ProjectDetailInterceptor.goProjectDetailActivity(
                requireContext(),
                projectDetail.projectId,
                null,
                true,
                20010
            )
        }
    }

    override fun onFinanceContractDetailLoad(contractDetail: FinanceContractDetail) {
        // In FOR_EDIT mode the edit screen opens with REQUEST_REFRESH, so saving reloads the list.
        // A null projectId is passed as "". FOR_URGE and FOR_RECALL go straight to the finance
        // presenter.
        when (requestFinanceDetailFor) {
            FOR_EDIT -> startActivityWithTransition(
                CreateFinanceActivity.buildIntent(
                    requireContext(),
                    FinanceType.CONTRACT, false, true, contractDetail.projectId
                        ?: "", contractDetail
                ), REQUEST_REFRESH
            )
            FOR_URGE -> financePresenter.urgeApproval(contractDetail)
            FOR_RECALL -> financePresenter.recallApproval(contractDetail)
        }
    }

    override fun onFinanceStampDetailLoad(stampDetail: FinanceStampDetail) {
        when (requestFinanceDetailFor) {
            FOR_EDIT -> startActivityWithTransition(
                CreateFinanceActivity.buildIntent(
                    requireContext(),
                    FinanceType.STAMP, false, true, stampDetail.projectId
                        ?: "", stampDetail
                ), REQUEST_REFRESH
            )
            FOR_URGE -> financePresenter.urgeApproval(stampDetail)
            FOR_RECALL -> financePresenter.recallApproval(stampDetail)
        }
    }

    override fun onFinanceInvoiceDetailLoad(invoiceDetail: FinanceInvoiceDetail) {
        when (requestFinanceDetailFor) {
            FOR_EDIT -> startActivityWithTransition(
                CreateFinanceActivity.buildIntent(
                    requireContext(),
                    FinanceType.INVOICE, false, true, invoiceDetail.projectId
                        ?: "", invoiceDetail
                ), REQUEST_REFRESH
            )
            FOR_URGE -> financePresenter.urgeApproval(invoiceDetail)
            FOR_RECALL -> financePresenter.recallApproval(invoiceDetail)
        }
    }

    override fun onFinanceIncomeDetailLoad(incomeDetail: FinanceIncomeDetail) {
        when (requestFinanceDetailFor) {
            FOR_EDIT -> startActivityWithTransition(
                CreateFinanceActivity.buildIntent(
                    requireContext(),
                    FinanceType.INCOME, false, true, incomeDetail.projectId
                        ?: "", incomeDetail
                ), REQUEST_REFRESH
            )
            FOR_URGE -> financePresenter.urgeApproval(incomeDetail)
            FOR_RECALL -> financePresenter.recallApproval(incomeDetail)
            // This mode exists only for income. It opens the same edit screen as FOR_EDIT, with an
            // extra trailing true argument.
            FOR_FINANCE_OPERATE -> startActivityWithTransition(
                CreateFinanceActivity.buildIntent(
                    requireContext(),
                    FinanceType.INCOME, false, true, incomeDetail.projectId
                        ?: "", incomeDetail, true
                ), REQUEST_REFRESH
            )
        }
    }

    override fun onFinancePayDetailLoad(payDetail: FinancePayDetail) {
        when (requestFinanceDetailFor) {
            FOR_EDIT -> startActivityWithTransition(
                CreateFinanceActivity.buildIntent(
                    requireContext(),
                    FinanceType.PAY, false, true, payDetail.projectId
                        ?: "", payDetail
                ), REQUEST_REFRESH
            )
            FOR_URGE -> financePresenter.urgeApproval(payDetail)
            FOR_RECALL -> financePresenter.recallApproval(payDetail)
        }
    }

    // Maps the record's approvalType to a FinanceType and the id that detail needs. For example,
    // 24 gives INCOME with content.incomeId, and 11 gives PROJECT with the record's own id. A null
    // record or an unknown type gives CONTRACT with an empty id.
    fun loadFinanceDetail(approvalDetail: ApprovalRecordV2?) {
        financePresenter.loadFinanceDetail(
            when (approvalDetail?.approvalType) {
                11 -> FinanceType.PROJECT
                21 -> FinanceType.CONTRACT
                22 -> FinanceType.STAMP
                23 -> FinanceType.INVOICE
                24 -> FinanceType.INCOME
                25 -> FinanceType.PAY
                else -> FinanceType.CONTRACT
            },
            when (approvalDetail?.approvalType) {
                21 -> approvalDetail?.content?.contractId
                11 -> approvalDetail?.id
                22 -> approvalDetail?.content?.sealId
                23 -> approvalDetail?.content?.invoiceId
                24 -> approvalDetail?.content?.incomeId
                25 -> approvalDetail?.content?.expenditureId
                else -> null
            } ?: ""
        )
    }

    // Shows two filter columns, state and type. A missing current selection becomes
    // NormalFilter("0", ""), so each column always has a selector.
    override fun showApprovalFilters(approvalFilter: ApprovalFilterBeanV2, approvalState: FilterItem?, approvalType: FilterItem?) {
        filterPopWindow.apply {
            setFilter(
                arrayListOf(approvalFilter.state, approvalFilter.type),
                arrayOf("审批状态", "审批类型")
            )
            setSelector(arrayOf(approvalState ?: NormalFilter("0", ""), approvalType ?: NormalFilter("0", "")))
            show()
        }
    }

    override fun onAllRecordLoaded() {
        // Stops further load-more pulls until a refresh turns them back on.
        refreshLayout.setPullLoadEnable(false)
    }

    // The Triple's first value is used as categoryId and its second as the number shown; the
    // Boolean is not read. Confirming the dialog sends the chosen serial rule, together with
    // projectId and s, to the presenter, which updates the project number and passes the approval.
    override fun onPassProjectInfoLoaded(pair: Triple<String?, String?, Boolean>, projectId: String?, s: String?) {
        FinanceOperateDialog.newInstance(
            projectId = null,
            showNumber = true,
            showNumberRule = true,
            showFile = false,
            number = pair.second,
            numberId = null,
            categoryId = pair.first,
            title = "通过审批",
            numberHint = getString(R.string.please_select_serial_number_rule_project)
        ).apply {
            callBack = { sn, ruleName, serial, _ ->
                presenter.updateProjectSnAndPassApproval(sn, ruleName, serial, projectId, s)
            }
            show(childFragmentManager, FinanceOperateDialog::class.java.simpleName)
        }
    }

    override fun onApprovalDeleteSuccess() {
    }

    override fun showApprovalStateChanged(s: String, state: Int) {
        when (state) {
            2 -> ToastUtils.showToast("操作成功，审批已通过。")
            3 -> ToastUtils.showToast("操作成功，审批已驳回。")
        }
        // Looks up the changed record by id. The range check skips the rebind when the id is not
        // in the list, where the index is -1.
        val index = adapter.indexOfFirst { it.id == s }
        if (index in 0 until adapter.itemCount) {
            // setting the same item again makes the adapter rebind it
            adapter[index] = adapter[index]
        }
        // Shows status -2 only if the list is empty at this point.
        showStatusIf(-2, false)
    }

    override fun onApprovalUrgeSuccess() {
        ToastUtils.showToast("催办成功", true)
    }

    override fun onApprovalRecallSuccess() {

    }

    override fun showLoadingView(show: Boolean) {
        // The base loading view is hidden while the refresh layout shows its own refresh or
        // load-more indicator, so only one indicator shows at a time. The safe calls allow for the
        // view being gone.
        super.showLoadingView(show && refreshLayout?.isRefreshing == false && refreshLayout?.isLoadingMore == false)
        if (!show) {
            // Ends any pull or load-more animation once loading stops.
            refreshLayout?.onLoadFinished()
        }
    }

    override fun showError(t: Throwable?) {
        when {
            // Error code 90017 only shows the deleted-approval toast. A network error shows status
            // -5 only when the list is empty. Anything else goes to the base handler.
            t is Http400Exception && t.code == 90017 -> ToastUtils.showToast("该审批已被删除")
            t?.isNetWorkError() == true -> showStatusIf(
                -5,
                adapter.isEmpty()
            )
            else -> super.showError(t)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CONTENT) {
            val id = data?.getStringExtra("id")
            data?.getIntExtra("newState", 0)
            val index = adapter.indexOfFirst { it.id == id }
            // A missing or unknown id gives -1 and is skipped. Otherwise the row is assigned to
            // itself so that the adapter binds it again.
            if (index >= 0) {
                adapter[index] = adapter[index]
            }
        } else if (requestCode == REQUEST_REFRESH) {
            refreshLayout.setPullLoadEnable(true)
            presenter.onRefresh()
        }
    }

    // With force false, the status is shown only when the adapter is empty. With force true, the
    // rows are cleared first, so the status always shows. For example, showStatusIf(-5, true) on
    // ten rows clears them and shows -5.
    fun showStatusIf(status: Int, force: Boolean) {
        if (force) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) {
            adapter.isEmpty() || force
        }
    }

    override fun refresh(isLoading: Boolean) {
        // Lets a parent screen trigger a reload, passing on whether a loading indicator should
        // show.
        presenter.onRefresh(isLoading)
    }

    fun setRecyclerTop() {
        recyclerView.scrollToPosition(0)
    }

    fun jumpToDetailPage(record: ApprovalRecordV2) {
        // A record with no id opens the detail screen with an empty id.
        startActivityWithTransition(ApprovalDetailV2Activity.buildIntent(requireContext(), record.id ?: "", sourceType), REQUEST_CONTENT)
    }

    /** operate 1 passes (a project creation at its last stage first asks for the number), 2 rejects. */
    fun loadProcess(record: ApprovalRecordV2, operate: Int) {
        // Records without an id cannot be approved or rejected, so the call returns quietly.
        val id = record.id ?: return
        // Passing a project-creation approval at its last stage first loads project type
        // information. The presenter answers through onPassProjectInfoLoaded, which asks for the
        // serial number before the pass is sent.
        if (operate == 1 && record.approvalType == ApprovalType.CREATE_PROJECT.type && record.isCurrentLastStage()) {
            presenter.loadProjectTypeInfo(record.parseProjectIdFromCallBack(), record)
            return
        }
        FinanceRejectDialog.newInstance(if (operate == 1) "通过审批" else "驳回审批").apply {
            // Operate 1 sends state 2 and anything else sends state 3, with the dialog's text as
            // the third argument. These are the same states that showApprovalStateChanged reports
            // as passed and rejected.
            callback = { presenter.onChangeApprovalState(id, if (operate == 1) 2 else 3, it) }
        }.show(childFragmentManager, FinanceRejectDialog::class.java.simpleName)
    }

}
