/*
 * Declares the contract for the office statistics screen. The presenter asks the module for three
 * data sets, and the module delivers each one through the RxJava subscriber it is given. The
 * presenter then forwards the results to the view's update methods. No call returns a value
 * directly; every result arrives asynchronously in a subscriber.
 */
package com.sysator.cicada.tools.officestatistics

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ContractInfo
import com.sysator.cicada.bean.EmployeeOverviewBean
import com.sysator.cicada.bean.EmployeeWorkTimeRankBean
import com.sysator.cicada.bean.FinanceMoney
import com.sysator.cicada.bean.FinanceOverviewBean
import com.sysator.cicada.bean.IncomeTrend

import io.reactivex.subscribers.DisposableSubscriber

interface OfficeStatisticsContract {
    interface View : BaseView {
        fun updateEmployeeOverviewData(t: EmployeeOverviewBean)
        fun updateEmployeeTimeRank(rankBeans: List<EmployeeWorkTimeRankBean>)
        /**
         * The contract and money parts are nullable, so implementations must handle either one
         * being absent.
         */
        fun updateFinanceOverView(contractInfo: ContractInfo?, financeMoney: FinanceMoney?)
        fun updateFinanceRank(incomeList: ArrayList<IncomeTrend>?)
    }

    interface Module : BaseModule {
        fun loadOfficeEmployeeOverview(subscriber: DisposableSubscriber<EmployeeOverviewBean>)
        fun loadOfficeTaskTimeRank(subscriber: DisposableSubscriber<List<EmployeeWorkTimeRankBean>>)
        /**
         * A single finance response supplies both finance updates on the view.
         */
        fun loadOfficeFinanceOverview(subscriber: DisposableSubscriber<FinanceOverviewBean>)
    }

    interface Presenter : BasePresenter {
        fun loadOfficeEmployeeOverview()
        fun loadOfficeTaskTimeRank()
        fun loadOfficeFinanceOverview()
    }
}
