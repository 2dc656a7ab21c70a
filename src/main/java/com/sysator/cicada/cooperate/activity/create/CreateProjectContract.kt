/*
 * Defines the MVP contract for creating a project: View receives UI updates and results, Presenter
 * exposes the actions the screen triggers, and Module performs the data requests. Module methods
 * take a DisposableSubscriberAdapter and deliver each result through it, a Boolean, a String or an
 * ApprovalSwitchInfo, instead of returning a value.
 */
package com.sysator.cicada.cooperate.activity.create

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.ApprovalSwitchInfo
import com.sysator.cicada.cooperate.entity.ProjectCreateInfoBean

interface CreateProjectContract {

    interface View : BaseView {

        fun updatePreCreateEnableStatus(enable: Boolean)

        fun onProjectCreateSuccess(projectId: String)

        fun showUseNeedApproval(need: Boolean)

        fun updateCreateTitle(title: String)

        fun saveProjectID(projectId: String)

        /**
         * @param realSubmit：true：正式提交；false：预览
         */
        fun collectValueAndSubmit(realSubmit: Boolean, projectId: String)
    }

    interface Presenter : BasePresenter {

        fun loadPreCreateEnable()

        fun submitCreateProject(submitValue: ProjectCreateInfoBean)

        fun loadUserNeedApproval()

        /**
         * Takes the same realSubmit flag as View.collectValueAndSubmit, which also needs a project
         * id.
         */
        fun initProject(realSubmit: Boolean)
    }

    interface Module : BaseModule {

        /**
         * 判断能否预览
         */
        fun checkPreCreateEnable(subscriber: DisposableSubscriberAdapter<Boolean>)

        /**
         * The submission result arrives as a String through the subscriber.
         */
        fun submitCreateProject(submitValue: ProjectCreateInfoBean, subscriber: DisposableSubscriberAdapter<String>)

        /**
         * 创建案项 获取审批是否需要打开的标识
         */
        fun userNeedApproval(projectId: String, subscriberAdapter: DisposableSubscriberAdapter<ApprovalSwitchInfo>)

        /**
         * Reports its String result through the adapter passed as apply.
         */
        fun initProject(apply: DisposableSubscriberAdapter<String>)
    }
}
