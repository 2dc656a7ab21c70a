/*
 * Declares the roles for the time list fragment. The presenter loads a first page, loads more
 * pages and deletes entries. The module fetches a ResponseTimeBean for a RequestTimeListBean and
 * deletes by a list of ids, and the view receives each result.
 */
package com.sysator.cicada.time.fragment

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.time.RequestTimeListBean
import com.sysator.cicada.time.ResponseTimeBean

import io.reactivex.subscribers.DisposableSubscriber

interface TimeListFContract {
    interface Presenter : BasePresenter {
        /**
         * 获取时间列表的方法
         */
        fun getTimeList()

        /**
         * 加载更多时间列表的方法
         */
        fun getTimeListMore()

        /**
         * 删除时间条目
         */
        fun deleatTimes(group: Int, child: Int, timeIds: ArrayList<String>)
    }

    interface Module : BaseModule {


        /**
         * 获取时间列表
         */
        fun getTimeList(requestTimeListBean: RequestTimeListBean, subscriber: DisposableSubscriber<ResponseTimeBean>)

        /**
         * 删除时间
         */
        fun getDeleat(timeIds: ArrayList<String>, subscriber: DisposableSubscriber<Boolean>)
    }

    /**
     * The view's deleatTime carries only the group and child indexes passed to the presenter's
     * deleatTimes, while the timeIds go only to the module's getDeleat.
     */
    interface View : BaseView {

        /**
         * 获取时间列表成功后调用
         */
        fun getTimeList(data: ResponseTimeBean)

        /**
         * 获取更多时间列表成功后调用
         */
        fun getMoreTimeList(data: ResponseTimeBean)

        /**
         * 删除时间列表成功后调用
         */
        fun deleatTime(group: Int, child: Int)
    }
}
