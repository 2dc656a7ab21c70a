/*
 * Drives the create-project screen. Each action builds an anonymous subscriber, registers it with
 * addDisposable, then hands it to the module, whose stream calls that subscriber's onNext with the
 * result. Approval state is kept in useApproval and pushed to the view. Project ids reach the view
 * only when non-empty, and the pre-create flag is forwarded as a plain boolean.
 */
package com.sysator.cicada.cooperate.activity.create

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.ApprovalSwitchInfo
import com.sysator.cicada.cooperate.entity.ProjectCreateInfoBean

class CreateProjectPresenter(module: CreateProjectContract.Module, view: CreateProjectContract.View) :
    BasePresenterImpl<CreateProjectContract.View, CreateProjectContract.Module>(view = view, module = module),
    CreateProjectContract.Presenter {
    /**
     * Stays true until the approval check replies. A switch of 1 keeps it true, and any other
     * value, including the 0 produced for code 4003001, sets it false.
     */
    private var useApproval = true

    override fun loadUserNeedApproval() {
        val userNeedApprovalSubscriber = object : DisposableSubscriberAdapter<ApprovalSwitchInfo>(view) {
            override fun onNext(t: ApprovalSwitchInfo) {
                useApproval = t.switch == 1
                view.showUseNeedApproval(useApproval)
            }
        }
        // Registered before the module subscribes it, so the presenter holds the adapter before
        // any result can arrive.
        addDisposable(userNeedApprovalSubscriber)
        module.userNeedApproval("", userNeedApprovalSubscriber)
    }

    override fun initProject(realSubmit: Boolean) {
        val initProjectSubscriber = object : DisposableSubscriberAdapter<String>(view) {
            override fun onNext(projectId: String?) {
                // A null or empty id is ignored, so saveProjectID never receives a blank value.
                if (!projectId.isNullOrEmpty()) {
                    view.saveProjectID(projectId)
                }
            }
        }
        addDisposable(initProjectSubscriber)
        module.initProject(initProjectSubscriber)
    }

    override fun submitCreateProject(submitValue: ProjectCreateInfoBean) {
        val submitCreateProjectSubscriber = object : DisposableSubscriberAdapter<String>(view) {
            override fun onNext(projectId: String?) {
                if (!projectId.isNullOrEmpty()) {
                    view.onProjectCreateSuccess(projectId)
                }
            }
        }
        addDisposable(submitCreateProjectSubscriber)
        module.submitCreateProject(submitValue, submitCreateProjectSubscriber)
    }

    override fun loadPreCreateEnable() {
        val initProjectSubscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean?) {
                // A null value counts as false.
                view.updatePreCreateEnableStatus(t == true)
            }
        }
        addDisposable(initProjectSubscriber)
        module.checkPreCreateEnable(initProjectSubscriber)
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
    }

}
