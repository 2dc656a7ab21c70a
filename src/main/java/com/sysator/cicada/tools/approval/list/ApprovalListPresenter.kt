/*
 * Drives a paged list of approvals for one source type, passing module results to the view and
 * user actions back to the module. Each module request gets an anonymous subscriber whose onNext
 * pushes data to the view, and every subscriber is registered with addDisposable. Refresh and
 * load-more share the chosen type and state filters, which onFilterChanged replaces before
 * reloading from the first page. Filter options are cached after the first fetch so they can be
 * shown again at once while a new fetch runs. State changes and number lookups report back per
 * item id.
 */
package com.sysator.cicada.tools.approval.list

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ApproveOperation
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.tools.approval.ApprovalBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.utils.ToastUtils

/**
 * sourceType picks which set of state filters is offered and is stamped onto every loaded item.
 */
class ApprovalListPresenter(view: ApprovalListContract.View, module: ApprovalListContract.Module,
                            private val sourceType: Int) : BasePresenterImpl<ApprovalListContract.View,
        ApprovalListContract.Module>(view, module), ApprovalListContract.Presenter {

    private var beforeId = ""
    private var pageSize = 10
    /**
     * Null until the user picks a filter, in which case requests send 0 for that field.
     */
    private var approvalState: NormalFilter? = null
    private var approvalType: NormalFilter? = null
    /**
     * Filters from the last successful fetch, with state options already appended.
     */
    private var approvalFilterBean: ApprovalFilterBean? = null

    override fun subscribe() {
        onRefresh()
    }

    override fun onRefresh() {
        // An empty cursor asks for the first page.
        module.getApprovals("", sourceType, approvalType?.id?.toInt() ?: 0,
                approvalState?.id?.toInt() ?: 0, pageSize, object : DisposableSubscriberAdapter<ListResponse<ApprovalBean>>(view) {
            override fun onNext(t: ListResponse<ApprovalBean>) {
                beforeId = t.beforeId ?: ""
                // Items are tagged before the view sees them, so the view can tell the source
                // without another lookup.
                t.results.forEach { it.sourceType = sourceType }
                view.showRefresh(t.results)
                view.showApprovalsCount(t.count)
            }
        }.also { addDisposable(it) })
    }

    override fun onLoadMore(id: String, count: Int) {
        // Paging continues only when there is a cursor and the caller holds at least a full page;
        // with pageSize 10, a count of 7 reloads from the start instead.
        if (id.isEmpty() || count < pageSize) {
            onRefresh()
        } else {
            module.getApprovals(id, sourceType, approvalType?.id?.toInt() ?: 0,
                    approvalState?.id?.toInt() ?: 0, pageSize, object : DisposableSubscriberAdapter<ListResponse<ApprovalBean>>(view) {
                override fun onNext(t: ListResponse<ApprovalBean>) {
                    // Load-more appends through showLoadMore and leaves beforeId as it is.
                    view.showLoadMore(t.results)
                    view.showApprovalsCount(t.count)
                }
            }.also { addDisposable(it) })
        }
    }

    override fun onGetFilters() {
        // Cached options are shown at once, then replaced when the new fetch arrives.
        if (approvalFilterBean != null) {
            view.showApprovalFilters(approvalFilterBean!!, approvalState, approvalType)
        }
        module.getFilters(object : DisposableSubscriberAdapter<ApprovalFilterBean>(view) {
            override fun onNext(t: ApprovalFilterBean) {
                // Each fetch returns a fresh bean, so the fixed state options are appended once
                // per response, with a different set for source type 1.
                if (sourceType == 1) {
                    t.state.addAll(arrayListOf(NormalFilter("0", "全部"), NormalFilter("1", "待我审批"),
                            NormalFilter("2", "我已通过"), NormalFilter("3", "我已驳回"), NormalFilter("4", "其他人已通过"),
                            NormalFilter("5", "其他人已驳回")))
                } else {
                    t.state.addAll(arrayListOf(NormalFilter("0", "全部"),
                            NormalFilter("1", "审批中"), NormalFilter("2", "已审批"), NormalFilter("3", "已驳回"),
                            NormalFilter("8", "待盖章"), NormalFilter("9", "待开票"), NormalFilter("10", "已盖章"),
                            NormalFilter("11", "已开票"), NormalFilter("12", "待确认"), NormalFilter("13", "已确认"),
                            NormalFilter("16", "待收款"), NormalFilter("17", "已收款"), NormalFilter("18", "待批准"),
                            NormalFilter("19", "已批准")))
                }
                approvalFilterBean = t
                view.showApprovalFilters(t, approvalState, approvalType)
            }
        }.also { addDisposable(it) })
    }

    override fun onFilterChanged(newApprovalType: FilterItem, newApprovalState: FilterItem) {
        // Callers must pass NormalFilter instances; any other FilterItem makes these casts throw.
        approvalState = newApprovalState as NormalFilter
        approvalType = newApprovalType as NormalFilter
        onRefresh()
    }

    override fun onChangeApprovalState(id: String, newState: Int, type: Int, name: String,
                                       remark: String, caseNumberInfo: CaseNumberInfo?) {
        module.changeState(id, newState, type, name, remark, caseNumberInfo,
                object : DisposableSubscriberAdapter<ApproveOperation>(view) {
            override fun onNext(t: ApproveOperation) {
                val operation = t.operation
                // Operations 4 and 5: the approval was already handled by someone else
                if (operation == 4 || operation == 5) {
                    ToastUtils.showToast("该审批已被其他人处理")
                    // The view gets the state code from the server rather than the requested one,
                    // so the item shows what actually happened.
                    view.showApprovalStateChanged(id, t.operation)
                } else {
                    view.showApprovalStateChanged(id, newState)
                }
            }
        }.also { addDisposable(it) })
    }

    override fun getAutoNumberList(id: String, categoryId: String, lawFirmId: String) {
        // The item id is not sent to the module; it is only handed back so the view can match the
        // reply to its item.
        module.requestAutoNumberList(categoryId, lawFirmId,
                object : DisposableSubscriberAdapter<ArrayList<CaseNumberInfo>>(view) {
                    override fun onNext(t: ArrayList<CaseNumberInfo>) {
                        view.responseAutoNumberList(id, t)
                    }
                }.also { addDisposable(it) })
    }

    /**
     * Requests state 2 through the shared state-change path, leaving the other arguments at their
     * defaults.
     */
    override fun approveApproval(id: String, position: Int) = onChangeApprovalState(id, 2)

    // A typed number goes as a CaseNumberInfo without rule id.
    override fun approveApprovalWithApprovalNumber(id: String, position: Int, number: String) =
        onChangeApprovalState(id, 2, caseNumberInfo = CaseNumberInfo(number = number))
}
