/*
 * Declares the view, presenter and module roles for the time edit screen. The presenter takes a
 * TimeDetailsBean, and the module either sends it or loads one by id through RxJava subscribers.
 * The view receives either the save result or the loaded details.
 */
package com.sysator.cicada.time.edit

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.time.details.TimeDetailsBean

import io.reactivex.subscribers.DisposableSubscriber

interface TimeEditContract {

    interface Presenter : BasePresenter {
        /**
         * 添加时间
         */
        fun addTime(timeDetails: TimeDetailsBean)
    }

    interface Module : BaseModule {
        fun addTime(timeDetails: TimeDetailsBean, fromTask: Boolean, fromSave: Boolean, isEditTime: Boolean, subscriber: DisposableSubscriber<Boolean>)

        /**
         * 获取时间详情
         */
        fun getTimeDetail(timeId: String, subscriber: DisposableSubscriber<TimeDetailsBean>)
    }

    interface View : BaseView {
        /**
         * 调用接口成功后的回调
         */
        fun responseTime()

        /**
         * 获取时间详情成功后的回调
         */
        fun getTimeDitail(timeDetails: TimeDetailsBean)
    }
}
