/*
 * Defines the roles for loading case types: the presenter asks the module to load them by business
 * type, and the view is given the resulting ProjectCreateListBean.
 */
package com.sysator.cicada.lawcase.create.input

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ProjectCreateListBean

import io.reactivex.subscribers.DisposableSubscriber

interface InputContract {

    interface View : BaseView {
        fun showProjectScope(t: ProjectCreateListBean)
    }

    /**
     * 仅做网络处理
     */
    interface Module : BaseModule {
        fun loadCaseType(businessType: String, subscriber: DisposableSubscriber<ProjectCreateListBean>)
    }

    interface Presenter : BasePresenter {
        fun onLoadCaseType()
    }

}
