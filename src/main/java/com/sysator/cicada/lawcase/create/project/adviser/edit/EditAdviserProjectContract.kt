/*
 * Declares the contract for editing a project. The Presenter takes the user's requests, the Module
 * runs the data calls and the View shows the results. Each Module call delivers its outcome to the
 * DisposableSubscriber passed in: a Boolean for the update and a ProjectCreateListBean for case
 * types.
 */
package com.sysator.cicada.lawcase.create.project.adviser.edit

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ProjectCreateListBean
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.bean.ProjectUpdateBean

import io.reactivex.subscribers.DisposableSubscriber

interface EditAdviserProjectContract {

    interface Module : BaseModule {

        /**
         * 项目信息更新
         * @param projectUpdateBean 项目更新Bean
         */
        fun updateBusinessInfo(
                projectUpdateBean: ProjectUpdateBean
                , subscriber: DisposableSubscriber<Boolean>
        )

        /**
         * 获取案件类型
         * @param businessType 业务类型
         */
        fun loadCaseType(
                businessType: String
                , subscriber: DisposableSubscriber<ProjectCreateListBean>
        )
    }

    /**
     * The Module's update reports only a Boolean, yet showUpdateSuccess expects a full
     * ProjectDetailBean, so whoever calls it must supply those details from elsewhere.
     */
    interface View : BaseView {

        /**
         * 项目修改成功
         */
        fun showUpdateSuccess(projectInfo: ProjectDetailBean)

        /**
         * 显示项目范围
         */
        fun showProjectScope(t: ProjectCreateListBean)
    }

    /**
     * onLoadCaseType takes no business type, unlike Module.loadCaseType, so the Presenter has to
     * provide that string itself.
     */
    interface Presenter : BasePresenter {

        /**
         * 项目修改
         */
        fun updateBusinessInfo(projectUpdateBean: ProjectUpdateBean)

        /**
         * 加载案件类型
         */
        fun onLoadCaseType()
    }
}
