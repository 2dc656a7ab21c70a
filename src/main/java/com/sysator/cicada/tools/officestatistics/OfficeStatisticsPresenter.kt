/*
 * Drives the office statistics screen. subscribe() starts all three loads at once. Each load
 * builds its own subscriber, registers it with addDisposable and hands it to the module, and the
 * subscriber's onNext pushes the result into the view. The three requests run independently, so
 * their view updates may arrive in any order.
 */
package com.sysator.cicada.tools.officestatistics

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.EmployeeOverviewBean
import com.sysator.cicada.bean.EmployeeWorkTimeRankBean
import com.sysator.cicada.bean.FinanceOverviewBean

class OfficeStatisticsPresenter(view: OfficeStatisticsContract.View, module: OfficeStatisticsContract.Module) :
        BasePresenterImpl<OfficeStatisticsContract.View, OfficeStatisticsContract.Module>(view, module), OfficeStatisticsContract.Presenter {
    override fun subscribe() {
        loadOfficeEmployeeOverview()
        loadOfficeTaskTimeRank()
        loadOfficeFinanceOverview()
    }

    override fun loadOfficeEmployeeOverview() {
        val subscriber = object : DisposableSubscriberAdapter<EmployeeOverviewBean>(view, true) {
            override fun onNext(t: EmployeeOverviewBean?) {
                // A null item is dropped without touching the view.
                t?.apply {
                    view.updateEmployeeOverviewData(this)
                }
            }
        }
        // The subscriber is registered before the module subscribes it, so the presenter already
        // tracks it when the request starts.
        addDisposable(subscriber)
        module.loadOfficeEmployeeOverview(subscriber)
    }

    override fun loadOfficeTaskTimeRank() {
        val subscriber = object : DisposableSubscriberAdapter<List<EmployeeWorkTimeRankBean>>(view, false) {
            override fun onNext(t: List<EmployeeWorkTimeRankBean>?) {
                t?.apply {
                    // An empty list is ignored, which leaves whatever ranking the view already
                    // shows.
                    if (isNotEmpty()) {
                        view.updateEmployeeTimeRank(t)
                    }
                }
            }
        }
        addDisposable(subscriber)
        module.loadOfficeTaskTimeRank(subscriber)
    }

    override fun loadOfficeFinanceOverview() {
        val subscriber = object : DisposableSubscriberAdapter<FinanceOverviewBean>(view, false) {
            override fun onNext(t: FinanceOverviewBean?) {
                t?.apply {
                    // Both view calls receive the fields as they are, possibly null, so the view
                    // decides how to show missing parts.
                    view.updateFinanceOverView(this.contractInfo,this.financeMoney)
                    view.updateFinanceRank(this.incomeList)
                }
            }
        }
        addDisposable(subscriber)
        module.loadOfficeFinanceOverview(subscriber)
    }

}
