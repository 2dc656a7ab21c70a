/*
 * Asks the module once, on subscribe, whether submissions need approval, caches the answer in
 * useApproval and forwards it to the view. onSubmit then normalises the bean and sends it to
 * createApproval or createProject depending on that cached flag. Every subscriber is registered
 * with addDisposable before its request starts.
 */
package com.sysator.cicada.project.perfect

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean

class PerfectProjectPresenter(view: PerfectProjectContract.View, module: PerfectProjectContract.Module, private val autoType: Int)
    : BasePresenterImpl<PerfectProjectContract.View, PerfectProjectContract.Module>(view, module)
        , PerfectProjectContract.Presenter {
    /**
     * Starts as true, so a submit made before the check answers, or after it fails, takes the
     * approval path.
     */
    private var useApproval: Boolean = true

    override fun subscribe() {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                useApproval = t
                view.showUseApproval(t)
            }
        }
        addDisposable(subscriber)
        module.useApproval(autoType, "", subscriber)
    }

    override fun useApproval(): Boolean {
        return useApproval
    }

    override fun onSubmit(bean: ProjectCreateTempBean) {
        if (bean.priority.isNullOrEmpty()) {
            bean.priority = "0"
        }
        // The approval title is always copied from the project name, replacing any approvalName
        // already set.
        bean.approvalName = bean.projectName
        if (useApproval) {
            val subscriber = object : DisposableSubscriberAdapter<String>(view) {
                override fun onNext(t: String) {
                    view.showApprovalCreated(t)
                }
            }
            addDisposable(subscriber)
            module.createApproval(bean, subscriber)
        } else {
            val subscriber = object : DisposableSubscriberAdapter<String>(view) {
                override fun onNext(t: String) {
                    // Both paths report through showApprovalCreated, and the id may be empty when
                    // the response had none.
                    view.showApprovalCreated(t)
                }
            }
            addDisposable(subscriber)
            module.createProject(bean, subscriber)
        }
    }
}
