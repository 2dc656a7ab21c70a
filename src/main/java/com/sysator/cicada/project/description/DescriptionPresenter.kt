/*
 * Chooses its flow by whether a bean was supplied. With a bean, it writes the new text into the
 * bean, sends the update through the module, and reports the bean to the view once the call emits.
 * Without a bean, it returns the text to the view directly. The starting text shown in subscribe
 * prefers the bean's description over the description argument.
 */
package com.sysator.cicada.project.description

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectDetailBean

/**
 * @param projectInfo ProjectDetailBean? Response Object
 * @param description String Original Description
 */
class DescriptionPresenter(view: DescriptionContract.View,
                           module: DescriptionContract.Module,
                           private val projectInfo: ProjectDetailBean?,
                           description: String) : BasePresenterImpl<DescriptionContract.View, DescriptionContract.Module>(view, module), DescriptionContract.Presenter {

    /**
     * For example, a bean whose description is "old" gives "old" whatever the argument is, and a
     * null bean gives the argument.
     */
    private val description = projectInfo?.description ?: description

    override fun subscribe() {
        view.showDescription(description)
    }

    override fun onSubmit(description: String) {
        with(projectInfo) {
            this?.let {
                // This changes the caller's bean before the request is sent, so the new text stays
                // in the bean even if the update fails.
                it.description = description
                // The subscriber is registered with addDisposable as it is created, and any
                // callbacks not overridden here are left to DisposableSubscriberAdapter.
                module.updateDescription(it, object : DisposableSubscriberAdapter<Boolean>(view) {
                    override fun onNext(t: Boolean) {
                        view.showEditResult(projectInfo!!)
                    }
                }.also { addDisposable(it) })
            } ?: run {
                // Only reached when no bean was passed, so no request is made.
                view.showCreateResult(description)
            }
        }
    }
}
