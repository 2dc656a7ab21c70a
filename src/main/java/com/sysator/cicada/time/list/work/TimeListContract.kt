/*
 * Declares the MVP roles for the time list screen. The module reports results asynchronously
 * through RxJava DisposableSubscriber callbacks. The view receives lists, filters and deletions,
 * and the presenter exposes the user actions.
 */
package com.sysator.cicada.time.list.work

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.time.RequestTimeListBean
import com.sysator.cicada.time.ResponseTimeBean

import io.reactivex.subscribers.DisposableSubscriber

interface TimeListContract {

    interface Module : BaseModule {
        fun getTimeList(isTask: Boolean,requestTimeListBean: RequestTimeListBean, subscriber: DisposableSubscriber<ResponseTimeBean>)
        fun getFilter(subscriber: DisposableSubscriber<ArrayList<NormalFilter>>)
        fun getDeleat(timeIds: ArrayList<String>, subscriber: DisposableSubscriber<Boolean>)
    }

    interface View : BaseView {
        /**
         * The first page also carries the startTime and endTime of the range; later pages only
         * carry data.
         */
        fun getTimeList(data: ResponseTimeBean, startTime: String, endTime: String)

        fun getMoreTimeList(data: ResponseTimeBean)

        fun showStatus(status: Int, force: Boolean)

        fun showFilter(data: List<List<NormalFilter>>,selector:Array<NormalFilter>,headers: Array<String>)

        fun deleatTime(group: Int, child: Int)
    }

    interface Presenter : BasePresenter {
        fun getTimeList()

        fun getTimeListMore()

        fun onGetFilters()

        fun onClickFilter(filter:Array<NormalFilter>)

        fun onFilterWindowDismiss()

        /**
         * Takes group and child positions along with the ids, the same pair View.deleatTime
         * receives.
         */
        fun deleatTimes(group: Int, child: Int, timeIds: ArrayList<String>)
    }

}
