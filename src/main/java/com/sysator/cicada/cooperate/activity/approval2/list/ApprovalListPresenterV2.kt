/*
 * Presenter for a paged approval list, plus the actions taken on its rows. Refresh and load-more
 * both call module.loadApprovalsV2 with the current page, sourceType and filter ids, and hand the
 * records to the view. They share pageIndex and currentCount, which track position and tell the
 * view when every record has arrived. Filter options are fetched once, cached, and merged with
 * locally built state options. State changes and pass-with-project-number requests go through the
 * modules and post a refreshApprove event on success.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.cooperate.activity.approval2.detail.ApprovalDetailV2Module
import com.sysator.cicada.cooperate.entity.ApprovalRecordV2
import com.sysator.cicada.cooperate.entity.ApprovalRecordsResponse
import com.sysator.cicada.cooperate.entity.EmptyApiResponse

import org.simple.eventbus.EventBus

class ApprovalListPresenterV2(
        view: ApprovalListContractV2.View,
        module: ApprovalListContractV2.Module,
        private val sourceType: Int,
        private var approvalState: NormalFilter? = NormalFilter("0", "全部")
) : BasePresenterImpl<ApprovalListContractV2.View, ApprovalListContractV2.Module>(
        view,
        module
), ApprovalListContractV2.Presenter {

    /**
     * Running total of records received since the last refresh. It is compared to the response
     * total with ==, so the all-loaded signal fires only on an exact match. Example: total 23 with
     * pages of 10, 10 and 3 reaches 23 on the third page.
     */
    var currentCount: Int = 0
    private var approvalFilterBean: ApprovalFilterBeanV2? = null
    private var approvalType: NormalFilter? = NormalFilter("0", "全部")
    private var beforeId: String = ""
    private var pageSize: Int = 10
    private var pageIndex: Int = 1

    /**
     * Created on first use; only the project-info and pass-with-number actions need it.
     */
    private val detailV2Module: ApprovalDetailV2Module by lazy { ApprovalDetailV2Module() }

    override fun subscribe() {
        onRefresh()
    }

    /**
     * Resets paging before the request, so the next load-more asks for page 2.
     */
    override fun onRefresh(isShowLoading: Boolean) {
        pageIndex = 1
        currentCount = 0
        val subscriber = object : DisposableSubscriberAdapter<ApprovalRecordsResponse>(view, isShowLoading) {
            override fun onNext(t: ApprovalRecordsResponse?) {
                val list = t?.records ?: arrayListOf()
                view.showRefresh(list, t?.my_pending_approve_count, t?.my_create_approve_count)
                // A null response or null records list adds 0 to the count.
                val size = t?.records?.size ?: 0
                currentCount += size
                if (t != null && currentCount == t.total) {
                    view.onAllRecordLoaded()
                }
            }
        }
        addDisposable(subscriber)
        module.loadApprovalsV2(pageIndex, pageSize, sourceType, approvalType?.id, approvalState?.id, subscriber)
    }


    override fun onLoadMore() {
        // pageIndex moves forward before the request is sent; requestedPage keeps the page this
        // call asked for.
        pageIndex += 1
        val requestedPage = pageIndex
        val subscriber = object : DisposableSubscriberAdapter<ApprovalRecordsResponse>(view) {
            override fun onError(t: Throwable?) {
                // A failed page is requested again on the next load-more.
                if (pageIndex == requestedPage) {
                    // Rolls back only if no later refresh or load-more has changed pageIndex
                    // meanwhile. Example: page 3 fails while still current, so pageIndex goes back
                    // to 2.
                    pageIndex = requestedPage - 1
                }
                // The adapter's own error handling still runs after the rollback.
                super.onError(t)
            }
            override fun onNext(t: ApprovalRecordsResponse?) {
                val list = t?.records ?: arrayListOf()
                view.showLoadMore(list, t?.my_pending_approve_count, t?.my_create_approve_count)
                val size = t?.records?.size ?: 0
                currentCount += size
                if (t != null && currentCount == t.total) {
                    view.onAllRecordLoaded()
                }
            }
        }
        addDisposable(subscriber)
        module.loadApprovalsV2(pageIndex, pageSize, sourceType, approvalType?.id, approvalState?.id, subscriber)
    }

    override fun onGetFilters() {
        // Cached filters are shown at once, but they are still fetched again; the fresh result
        // replaces the cache and is shown a second time.
        if (approvalFilterBean != null) {
            view.showApprovalFilters(approvalFilterBean!!, approvalState, approvalType)
        }
        val subscriber = object : DisposableSubscriberAdapter<ApprovalFilterBeanV2>(view, false) {
            override fun onNext(t: ApprovalFilterBeanV2) {
                // The state options are appended to whatever state list the response already
                // holds. sourceType 2 gets five options, including withdrawn (已撤回); every other
                // sourceType gets four, with pending labelled 待审批.
                if (sourceType == 2) {
                    t.state.addAll(arrayListOf(
                            NormalFilter("0", "全部"),
                            NormalFilter("1", "审批中"),
                            NormalFilter("2", "已通过"),
                            NormalFilter("3", "已驳回"),
                            NormalFilter("4", "已撤回")
                    ))
                } else {
                    t.state.addAll(arrayListOf(
                            NormalFilter("0", "全部"),
                            NormalFilter("1", "待审批"),
                            NormalFilter("2", "已通过"),
                            NormalFilter("3", "已驳回")
                    ))
                }
                approvalFilterBean = t
                view.showApprovalFilters(t, approvalState, approvalType)
            }
        }
        addDisposable(subscriber)
        module.getFilters(subscriber)
    }

    override fun onFilterChanged(newApprovalType: FilterItem, newApprovalState: FilterItem) {
        // Both items must be NormalFilter instances, because these casts throw otherwise. The new
        // filters apply from page 1 through onRefresh.
        approvalState = newApprovalState as NormalFilter
        approvalType = newApprovalType as NormalFilter
        onRefresh()
    }

    override fun onChangeApprovalState(id: String, newState: Int, remark: String) {
        // The true flag passed to the adapter marks this call as showing loading.
        val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view, true) {
            override fun onNext(t: EmptyApiResponse?) {
                view.showApprovalStateChanged(id, newState)
                // Other listeners for the refreshApprove tag are notified with an empty-string
                // payload.
                EventBus.getDefault().post("", "refreshApprove")
            }
        }
        addDisposable(subscriber)
        module.changeState(id, newState, remark, subscriber)
    }

    /**
     * 加载项目编号和分类
     * */
    override fun loadProjectTypeInfo(projectId: String?, approvalRecordV2: ApprovalRecordV2) {
        // The view receives the Triple with the project id parsed from the record's callback and
        // the record id, so it can match the result to its row.
        val subscriber = object : DisposableSubscriberAdapter<Triple<String, String, Boolean>>(view) {
            override fun onNext(t: Triple<String, String, Boolean>?) {
                t?.let {
                    view.onPassProjectInfoLoaded(
                            it,
                            approvalRecordV2.parseProjectIdFromCallBack(),
                            approvalRecordV2.id
                    )
                }
            }
        }
        addDisposable(subscriber)
        detailV2Module.loadProjectTypeInfo(projectId, subscriber)
    }

    /**
     * 更新项目编号和分类，并通过审批
     * */
    override fun updateProjectSnAndPassApproval(
            number: String?,
            numberId: String?,
            remark: String?,
            projectId: String?,
            approvalId: String?
    ) {
        // When approvalId is null, no request is sent.
        approvalId?.let {
            val subscriber = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
                override fun onNext(t: EmptyApiResponse?) {
                    // State 2 is reported, the same id the state filter uses for 已通过.
                    view.showApprovalStateChanged(approvalId, 2)
                    EventBus.getDefault().post("", "refreshApprove")
                }
            }
            addDisposable(subscriber)
            detailV2Module.updateProjectSnAndPassApproval(
                    number,
                    numberId,
                    remark,
                    projectId,
                    approvalId,
                    subscriber
            )
        }
    }

}
