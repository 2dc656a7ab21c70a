/*
 * Ties together the three parts of description editing. The view shows the starting text and
 * either of two results, the presenter receives the submitted text, and the module sends a project
 * update whose success reaches the caller's subscriber as a Boolean.
 */
package com.sysator.cicada.project.description

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ProjectDetailBean
import io.reactivex.subscribers.DisposableSubscriber

interface DescriptionContract {

    interface View : BaseView {
        fun showDescription(description: String)
        fun showCreateResult(description: String)
        fun showEditResult(projectInfo: ProjectDetailBean)
    }

    interface Presenter : BasePresenter {
        fun onSubmit(description: String)
    }

    interface Module : BaseModule {
        fun updateDescription(projectInfo: ProjectDetailBean, subscriber: DisposableSubscriber<Boolean>)
    }
}
