/*
 * Declares the finance overview screen's roles. The view shows a FinanceOverviewBean, and the
 * presenter exposes the project and its contract amount and starts loading through getFinanceInfo.
 * The module loads the overview and the project detail by project id, each into a subscriber the
 * caller supplies.
 */
package com.sysator.cicada.tools.finance

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ProjectDetailBean
import io.reactivex.subscribers.DisposableSubscriber

interface FinanceOverviewContract {
    interface View : BaseView {
        fun showFinanceOverview(financeOverviewBean: FinanceOverviewBean)
    }

    interface Presenter : BasePresenter {

        fun getContractAmount() : String

        fun getProject() : ProjectDetailBean

        /**
         * 获取页面数据
         */
        fun getFinanceInfo()


    }

    interface Module : BaseModule {
        fun loadFinanceOverview(projectId: String, subscriber: DisposableSubscriber<FinanceOverviewBean>)

        fun getProjectDetail(projectId : String,subscriber: DisposableSubscriber<ProjectDetailBean>)
    }
}
