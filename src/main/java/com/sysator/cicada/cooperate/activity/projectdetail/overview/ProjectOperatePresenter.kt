/*
 * Sends five project actions (submit, invalidate, stop, activate and archive) from the view to the
 * module and reports each success back to the view. Each method passes its arguments unchanged to
 * the module method of the same name, along with a subscriber for an EmptyApiResponse. That
 * subscriber's onNext calls the matching view callback, and the subscriber is given to
 * addDisposable before the module receives it. The response body is never read, so a view callback
 * means only that onNext fired.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.overview

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse

class ProjectOperatePresenter(view: ProjectOperateContract.View, module: ProjectOperateContract.Module) :
    BasePresenterImpl<ProjectOperateContract.View, ProjectOperateContract.Module>(view, module), ProjectOperateContract.Presenter {

    /**
     * Submit takes no reason, unlike the other four actions; projectId, approvalId and filse may
     * be null and are passed on as they are.
     */
    override fun submitProject(projectId: String?, approvalId: String?, filse: ArrayList<String>?, remark: String) {
        getModule().submitProject(
            projectId,
            approvalId,
            filse,
            remark,
            object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
                override fun onNext(t: EmptyApiResponse) {
                    view.onSubmitSuccess()
                }
            }.apply {
                // apply returns the same subscriber after registering it, so the object handed to
                // the module is the one the presenter tracks through addDisposable.
                addDisposable(this)
            }
        )
    }

    /**
     * Invalidate, stop, activate and archive take the same five arguments and differ only in the
     * module method called and the view callback fired.
     */
    override fun invalidProject(projectId: String?, approvalId: String?, filse: ArrayList<String>?, remark: String, reason: String) {
        getModule().invalidProject(
            projectId,
            approvalId,
            filse,
            remark,
            reason,
            object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
                override fun onNext(t: EmptyApiResponse) {
                    view.onInvalidSuccess()
                }
            }.apply {
                addDisposable(this)
            }
        )
    }

    override fun stopProject(projectId: String?, approvalId: String?, filse: ArrayList<String>?, remark: String, reason: String) {
        getModule().stopProject(
            projectId,
            approvalId,
            filse,
            remark,
            reason,
            object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
                override fun onNext(t: EmptyApiResponse) {
                    view.onStopSuccess()
                }
            }.apply {
                addDisposable(this)
            }
        )
    }

    override fun activeProject(projectId: String?, approvalId: String?, filse: ArrayList<String>?, remark: String, reason: String) {
        getModule().activeProject(
            projectId,
            approvalId,
            filse,
            remark,
            reason,
            object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
                override fun onNext(t: EmptyApiResponse) {
                    view.onActiveSuccess()
                }
            }.apply {
                addDisposable(this)
            }
        )
    }

    override fun archiveProject(projectId: String?, approvalId: String?, filse: ArrayList<String>?, remark: String, reason: String) {
        getModule().archiveProject(
            projectId,
            approvalId,
            filse,
            remark,
            reason,
            object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
                override fun onNext(t: EmptyApiResponse) {
                    view.onArchiveSuccess()
                }
            }.apply {
                addDisposable(this)
            }
        )
    }

    /**
     * Nothing is requested on subscribe; every request here starts from an explicit action call.
     */
    override fun subscribe() {}
}
