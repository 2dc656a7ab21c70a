/*
 * Builds the three office statistics requests on the statistics service and runs each through the
 * same chain. The body is mapped with HttpBodyFun, failures go through RetryFilterFun, the
 * schedulers transformer sets the threads, and the caller's subscriber receives the result.
 * Because map sits before retryWhen, an error raised while mapping also reaches the retry filter.
 */
package com.sysator.cicada.tools.officestatistics

import com.sysator.cicada.bean.EmployeeOverviewBean
import com.sysator.cicada.bean.EmployeeWorkTimeRankBean
import com.sysator.cicada.bean.FinanceOverviewBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.StatisticsService

import io.reactivex.subscribers.DisposableSubscriber

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class OfficeStatisticsModule : OfficeStatisticsContract.Module {
    val statisticsService = ServiceFactory.create(StatisticsService::class.java)

    override fun loadOfficeEmployeeOverview(subscriber: DisposableSubscriber<EmployeeOverviewBean>) {
        statisticsService.loadOfficeEmployeePreview()
                .map(HttpBodyFun())
                .retryWhen(RetryFilterFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadOfficeTaskTimeRank(subscriber: DisposableSubscriber<List<EmployeeWorkTimeRankBean>>) {
        statisticsService.loadEmployeeWorkTimeRank()
                .map(HttpBodyFun())
                .retryWhen(RetryFilterFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadOfficeFinanceOverview(subscriber: DisposableSubscriber<FinanceOverviewBean>) {
        // The range runs from January 1 of the current year to today. For example, a call on May
        // 17 sends January 1 as the start and May 17 as the end, both formatted as yyyy-MM-dd in
        // the default locale.
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // The end date is formatted before the calendar is moved, because the same instance is
        // then changed to the start of the year.
        val endDate = dateFormat.format(calendar.time)
        // Calendar months are zero-based, so 0 is January.
        calendar.set(Calendar.MONTH, 0)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val startDate = dateFormat.format(calendar.time)
        statisticsService.loadOfficeFinanceOverview(startDate, endDate)
                .map(HttpBodyFun())
                .retryWhen(RetryFilterFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
