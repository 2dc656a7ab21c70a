/*
 * Declares the MVP contract for editing a special project. The presenter sends a ProjectUpdateBean
 * and loads case types through the module. The module reports each result to a
 * DisposableSubscriber. The view then shows either the scope list or the updated project detail.
 */
package com.sysator.cicada.lawcase.create.project.special.edit

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.bean.ProjectUpdateBean

import io.reactivex.subscribers.DisposableSubscriber

interface EditSpecialProjectContract {

    interface View : BaseView {

        fun showProjectScope(t: ProjectCreateListBean)

        fun showUpdateSuccess(projectInfo: ProjectDetailBean)

    }

    interface Presenter : BasePresenter {

        fun updateBusinessInfo(projectUpdateBean: ProjectUpdateBean)

        fun onLoadCaseType()

    }

    interface Module : BaseModule {

        /**
         * The outcome arrives as a Boolean through the subscriber, not as a return value.
         */
        fun updateBusinessInfo(
            projectUpdateBean: ProjectUpdateBean,
            subscriber: DisposableSubscriber<Boolean>
        )

        /**
         * The presenter's onLoadCaseType takes no argument, so the presenter must supply
         * businessType itself.
         */
        fun loadCaseType(
            businessType: String,
            subscriber: DisposableSubscriber<ProjectCreateListBean>
        )

    }

}
