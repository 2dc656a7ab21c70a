/*
 * Defines the contract for the task time list screen in three layers: the View renders results,
 * the Presenter handles user actions, and the Module fetches data. The Module hands results back
 * through RxJava DisposableSubscriber callbacks instead of return values. Deletion is addressed
 * both by time IDs and by group and child position, which lets the View find the affected row.
 */
package com.sysator.cicada.time.list.task

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.time.RequestTimeListBean
import com.sysator.cicada.time.ResponseTimeBean

import io.reactivex.subscribers.DisposableSubscriber

interface TaskTimeListContract {

    interface View : BaseView {

        fun getTimeList(data: ResponseTimeBean, startTime: String, endTime: String)

        fun getMoreTimeList(data: ResponseTimeBean)

        fun deleatTime(group: Int, child: Int)

        fun showFilter(
            data: List<List<NormalFilter>>,
            selector: Array<NormalFilter>,
            headers: Array<String>
        )

        fun showStatus(status: Int, force: Boolean)
    }

    interface Presenter : BasePresenter {

        fun onGetFilters()

        fun getTimeList()

        fun getTimeListMore()

        fun onClickFilter(filter: Array<NormalFilter>)

        fun onFilterWindowDismiss()

        fun deleatTimes(group: Int, child: Int, timeIds: ArrayList<String>)
    }

    interface Module : BaseModule {

        fun getTimeList(
            isTask: Boolean,
            requestTimeListBean: RequestTimeListBean,
            subscriber: DisposableSubscriber<ResponseTimeBean>
        )

        /**
         * The subscriber can receive more than one list here, because the implementation emits
         * member and time-type filters separately.
         */
        fun getFilter(taskId: String, subscriber: DisposableSubscriber<ArrayList<NormalFilter>>)

        fun getDeleat(timeIds: ArrayList<String>, subscriber: DisposableSubscriber<Boolean>)
    }
}
