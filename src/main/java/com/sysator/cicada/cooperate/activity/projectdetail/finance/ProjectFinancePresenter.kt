/*
 * Connects the finance view to its module. For each request it builds a subscriber bound to the
 * view and registers it with addDisposable. It then hands that subscriber to the module, whose
 * results arrive in onNext and are forwarded to the view.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.finance

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment.FinanceType
import com.sysator.cicada.cooperate.entity.FinanceItem
import com.sysator.cicada.cooperate.entity.ProjectFinanceOverviewInfo

class ProjectFinancePresenter(view: ProjectFinanceContract.View,module : ProjectFinanceContract.Module)
    : BasePresenterImpl<ProjectFinanceContract.View,ProjectFinanceContract.Module>(view,module),ProjectFinanceContract.Presenter{
    /**
     * Left empty, so nothing loads when the presenter subscribes. Data arrives only through
     * explicit calls to the two fetch methods.
     */
    override fun subscribe() {
    }

    override fun fetchProjectFinance(projectId: String) {
        // apply returns the subscriber itself, so it is registered with addDisposable before the
        // module subscribes it to the request.
        module.fetchProjectFinanceOverviewInfo(projectId,object : DisposableSubscriberAdapter<ProjectFinanceOverviewInfo>(view) {
            override fun onNext(t: ProjectFinanceOverviewInfo?) {
                // A null overview is dropped silently and the view is not called.
                t?.let { view.onProjectFinanceOverviewInfoLoad(it) }
            }
        }.apply { addDisposable(this) })
    }

    override fun loadFinanceListData(projectId: String, type: FinanceType) {
        module.loadFinanceListData(projectId,type,object : DisposableSubscriberAdapter<List<FinanceItem>>(view){
            override fun onNext(t: List<FinanceItem>?) {
                // A null list becomes an empty ArrayList, so the view can clear its display rather
                // than keep stale rows.
                view.refreshFinanceData(t?: ArrayList())
            }
        }.apply { addDisposable(this) })
    }

}
