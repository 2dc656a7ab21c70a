/*
 * Drives the approval detail screen: subscribe loads the content, which is kept in approval and
 * shown, and the other calls relay state changes, number lists and stamp conflicts between the
 * module and the view. Every request uses a DisposableSubscriberAdapter built on the view and is
 * registered with addDisposable. The number list takes its category from the stored approval, so
 * it depends on content having arrived first.
 */
package com.sysator.cicada.tools.approval.content

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ApproveOperation
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.utils.ToastUtils

class ApprovalContentPresenter(view: ApprovalContentContract.View, module: ApprovalContentContract.Module
                               , val id: String = ""
                               , private val sourceType: Int)
    : BasePresenterImpl<ApprovalContentContract.View, ApprovalContentContract.Module>(view, module)
        , ApprovalContentContract.Presenter {

    override fun subscribe() {
        onGetApprovalContent()
    }

    /**
     * Set only when content arrives in onNext; until then it is null, and onGetAutoNumberList has
     * no project scope id to send.
     */
    private var approval: ApprovalContentBean? = null

    // The pass dialog offers the number rules of the approval's project category.
    override fun onGetAutoNumberList(type: Int) =
        getAutoNumberList(approval?.approvalInfo?.projectScopeId.orEmpty(), SessionProvider.get().lawFirmId)

    override fun onGetApprovalContent() {
        module.getApprovalContent(id, sourceType, object : DisposableSubscriberAdapter<ApprovalContentBean>(view) {
            override fun onNext(t: ApprovalContentBean) {
                // Only source types 1 and 2 are written back into the head info, and for those two
                // the event id is overwritten with the presenter's id.
                if (sourceType in 1..2) {
                    t.headInfo.sourceType = sourceType
                    try {
                        t.approvalInfo?.eventId = this@ApprovalContentPresenter.id
                    } catch (ex: Exception) {
                    }
                }

                approval = t
                view.showApprovalContent(t)
            }
        }
        .also { addDisposable(it) })
    }


    override fun onGetContractStampConflict(projectId: String) {
        module.getContractStampConflict(projectId,
                object : DisposableSubscriberAdapter<ConflictBean>(view) {
                    override fun onNext(t: ConflictBean) {
                        view.showContractStampConflict(t)
                    }
                    
                }.also { addDisposable(it) })
    }

    override fun onChangeApprovalState(state: Int, type: Int, name: String, remark: String,
                                       caseNumberInfo: CaseNumberInfo?) {
        module.changeApprovalState(id, state, type, name, remark, caseNumberInfo, object : DisposableSubscriberAdapter<ApproveOperation>(view) {
            override fun onNext(t: ApproveOperation) {
                // If the server reports operation 4 or 5, the toast is shown and the view gets
                // that reported value; for any other value the view gets the state that was
                // requested. For example, a request with state 2 that is answered with operation 5
                // tells the view 5.
                when (t.operation) {
                    4, 5 -> {
                        ToastUtils.showToast("该审批已被其他人处理")
                        view.showApprovalStateChanged(id, t.operation)
                    }
                    else -> view.showApprovalStateChanged(id, state)
                }
            }
        }.also { addDisposable(it) })
    }

    override fun getAutoNumberList(categoryId : String, lawFirmId : String) {
        module.requestAutoNumberList(categoryId,lawFirmId,
                object : DisposableSubscriberAdapter<ArrayList<CaseNumberInfo>>(view) {
                    override fun onNext(t: ArrayList<CaseNumberInfo>) {
                        view.responseAutoNumberList(t)
                    }
                }.also { addDisposable(it) })
    }
}
