/*
 * Defines the three roles of the main screen: the view receives results, the presenter turns user
 * or lifecycle requests into module calls, and the module runs each network request and pushes its
 * outcome into a subscriber the presenter supplies. Each presenter request has a matching module
 * method, and the presenter forwards each result to one view callback.
 */
package com.sysator.cicada.main

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CaseSourceStatisticsVO
import com.sysator.cicada.time.CurrentTimeBean

import io.reactivex.subscribers.DisposableSubscriber

interface MainContract{
    /**
     * Callbacks the presenter invokes only after a matching module request emits a value.
     */
    interface View:BaseView{

        fun showNotificationCount(count: Int)

        /**
         * Receives the time fetched by the presenter's getCurrentTime request; it does not read
         * the time itself.
         */
        fun getCurrentTime(bean: CurrentTimeBean)

        fun cancelTime()

        /**
         * Together with cancelTime, stopTime and goonTime, this runs after the matching timing
         * operation emits its Boolean result.
         */
        fun startTime()

        fun stopTime()

        fun goonTime()

        fun setCaseSourceStatistics(sourceStatisticsVO: CaseSourceStatisticsVO)

    }
    interface Presenter:BasePresenter{
        /**
         * 获取未读消息个数
         */
        fun onGetNotificationCount()
        /**
         * 获取当前时间
         */
        fun getCurrentTime()
        /**
         * 请求取消时间
         */
        fun requestCancelTime()
        /**
         * 请求开始时间
         */
        fun requestBeginTime()

        /**
         * 请求继续时间
         */
        fun requestGoOnTime()

        /**
         * 请求停止时间
         */
        fun requestStopTime()

        /**
         * 请求上传统计主页面
         */
        fun requestUploadPageStatistics(functionType: Int)

        /**
         * 请求立案来源统计信息
         */
        fun getCaseSourceStatistics()
    }
    /**
     * Each method only starts a request, and results and errors arrive later through the given
     * subscriber. Callers must keep that subscriber if they need to dispose it.
     */
    interface Module:BaseModule{

        /**
         * 获取消息列表并解析未读消息数量
         */
        fun getNotificationCount(subscriber: DisposableSubscriber<Int>)

        /**
         * 获取当前时间
         */
        fun getCurrentTime(subscriber: DisposableSubscriber<CurrentTimeBean>)

        /**
         * 获取取消时间
         */
        fun getCancelTime(subscriber: DisposableSubscriber<Boolean>)

        /**
         * 获取开始计时
         */
        fun getStartTime(subscriber: DisposableSubscriber<Boolean>)

        /**
         * 执行 继续计时或者停止计时
         */
        fun getOperationTime(type: Int,subscriber: DisposableSubscriber<Boolean>)

        /**
         * 上传主页统计
         */
        fun uploadPageStatistics(functionType: Int,disposableSubscriberAdapter: DisposableSubscriberAdapter<Boolean>)

        /**
         * 获取立案来源统计信息
         */
        fun getCaseSourceStatistics(subscriber: DisposableSubscriberAdapter<CaseSourceStatisticsVO>)
    }
}
