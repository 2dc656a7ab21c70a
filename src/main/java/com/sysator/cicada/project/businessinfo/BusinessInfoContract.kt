/*
 * Defines the view, presenter and module roles for updating a project's business info: the
 * presenter hands a ProjectUpdateBean to the module, which reports a Boolean to a subscriber, and
 * the view is then told of success.
 */
package com.sysator.cicada.project.businessinfo

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.bean.ProjectUpdateBean
import io.reactivex.subscribers.DisposableSubscriber

interface BusinessInfoContract {
    interface Presenter : BasePresenter {
        fun updateBusinessInfo(projectUpdateBean : ProjectUpdateBean)
    }

    interface Module : BaseModule {
        fun updateBusinessInfo(projectUpdateBean : ProjectUpdateBean, subscriber: DisposableSubscriber<Boolean>)
    }

    interface View : BaseView {
        fun showUpdateSuccess(projectInfo: ProjectDetailBean)
    }
}
