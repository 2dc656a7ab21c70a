package com.sysator.cicada.service

import com.sysator.cicada.bean.EmployeeOverviewBean
import com.sysator.cicada.bean.EmployeeWorkTimeRankBean
import com.sysator.cicada.bean.FinanceOverviewBean

import io.reactivex.Flowable

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * @description: 统计信息
 */
interface StatisticsService {

    /**
     * 获取员工概览
     */
    @GET("statistics/team_member/overview/detail")
    fun loadOfficeEmployeePreview(): Flowable<Response<EmployeeOverviewBean>>

    /**
     * 获取员工工作时长榜单
     */
    @GET("statistics/team_member/frequentlywork")
    fun loadEmployeeWorkTimeRank(): Flowable<Response<List<EmployeeWorkTimeRankBean>>>

    /**
     * 获取首页财务概览
     */
    @GET("/adapters/finance/lawfirm_statistic")
    fun loadOfficeFinanceOverview(
        @Query("begin_date") beginDate: String,
        @Query("end_date") endDate: String
    ): Flowable<Response<FinanceOverviewBean>>

}
