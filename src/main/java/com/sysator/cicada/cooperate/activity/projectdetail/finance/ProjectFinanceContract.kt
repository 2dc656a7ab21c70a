/*
 * Defines the view, presenter and module roles for the project finance screen. The presenter takes
 * a project id and asks the module for either the overview or one finance list picked by
 * FinanceType. The module delivers each result to a DisposableSubscriberAdapter that the presenter
 * supplies, and that subscriber calls back into the view.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.finance

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment.FinanceType
import com.sysator.cicada.cooperate.entity.FinanceItem
import com.sysator.cicada.cooperate.entity.ProjectFinanceOverviewInfo

interface ProjectFinanceContract{
    interface View : BaseView {
        fun onProjectFinanceOverviewInfoLoad(overviewInfo: ProjectFinanceOverviewInfo)
        /**
         * The parameter is nullable, yet ProjectFinancePresenter always passes a non-null list,
         * using an empty one when the stream emits null.
         */
        fun refreshFinanceData(contractCache: List<FinanceItem>?)
    }
    interface Presenter : BasePresenter {
        fun fetchProjectFinance(projectId : String)
        fun loadFinanceListData(projectId: String,type: FinanceType)
    }
    interface Module : BaseModule {
        fun fetchProjectFinanceOverviewInfo(projectId: String,subscriber: DisposableSubscriberAdapter<ProjectFinanceOverviewInfo>)
        fun loadFinanceListData(projectId: String,type: FinanceType,subscriber: DisposableSubscriberAdapter<List<FinanceItem>>)
    }
}
