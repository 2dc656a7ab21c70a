/*
 * Loads a project's finance summary in two chained requests. subscribe starts getFinanceInfo,
 * which fetches the project detail and keeps it as the current project. Only after that does it
 * request the overview for the project's id and hand the result to the view. getProject and
 * getContractAmount read the stored project and overview, so they give useful values only after
 * the matching request has delivered.
 */
package com.sysator.cicada.tools.finance

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectDetailBean

class FinanceOverviewPresenter(view: FinanceOverviewContract.View,
                               module: FinanceOverviewContract.Module,
                               private var projectBean: ProjectDetailBean?) : BasePresenterImpl<FinanceOverviewContract.View, FinanceOverviewContract.Module>(view, module), FinanceOverviewContract.Presenter {

    private var financeBean: FinanceOverviewBean? = null

    override fun subscribe() {
        getFinanceInfo()
    }

    override fun getFinanceInfo() {
        val subscriber = object : DisposableSubscriberAdapter<ProjectDetailBean>(view) {
            override fun onNext(t: ProjectDetailBean) {
                val detailBean = t
                // The id passed in at construction overwrites any id in the response, so the
                // overview request below uses the same id as the detail request.
                detailBean.id = projectBean?.id
                projectBean = detailBean

                val overviewSubscriber = object : DisposableSubscriberAdapter<FinanceOverviewBean>(view) {
                    override fun onNext(t: FinanceOverviewBean) {
                        financeBean = t
                        view.showFinanceOverview(t)
                    }
                }
                addDisposable(overviewSubscriber)
                module.loadFinanceOverview(projectBean?.id ?: "", overviewSubscriber)
            }
        }
        addDisposable(subscriber)
        module.getProjectDetail(projectBean?.id ?: "", subscriber)
    }

    override fun getProject(): ProjectDetailBean {
        if (projectBean == null){
            throw NullPointerException()
        }
        return projectBean!!
    }

    override fun getContractAmount(): String {
        return financeBean?.contractAmount ?: ""
    }
}
