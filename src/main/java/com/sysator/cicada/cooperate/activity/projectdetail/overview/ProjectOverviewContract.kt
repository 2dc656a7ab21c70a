/*
 * Declares the view, presenter and module roles for checking whether a user's action on a project
 * needs approval. The presenter takes a project id and an ApprovalType, the module reports to a
 * Boolean subscriber, and the view gets the answer with the type that was checked.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.overview

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.activity.create.ApprovalType

interface ProjectOverviewContract {
    interface View : BaseView {
        fun onCheckApprovalSuccess(needApproval: Boolean, type: ApprovalType)
    }

    interface Presenter : BasePresenter {
        fun checkUserNeedApproval(projectId: String, type: ApprovalType)
    }

    interface Module : BaseModule {
        fun checkUserNeedApproval(projectId: String,
                                  type: ApprovalType, subscriberAdapter: DisposableSubscriberAdapter<Boolean>)
    }
}
