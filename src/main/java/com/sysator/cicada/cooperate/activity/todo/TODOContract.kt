package com.sysator.cicada.cooperate.activity.todo

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ListAndMapResponse
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.TodoBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.HashMap

interface TODOContract {

    interface Module : BaseModule {
        /**
         * order.first and order.second are sent as the sort way and the sort type, and paging is
         * by an explicit index and size.
         */
        fun refreshTodoTask(timeFilter: Int, order: Pair<Int, Int>, pageIndex: Int, pageSize: Int,
                            subscriber: DisposableSubscriber<ListAndMapResponse<TodoBean, String, TaskPermission>>)

        /**
         * The subscriber receives a Boolean outcome of the status change.
         */
        fun changeCompleteStatus(id: String, source: String, complete: Boolean,
                                 disposableSubscriberAdapter: DisposableSubscriberAdapter<Boolean>)
    }


    interface View : BaseView {
        /**
         * Has the same arguments as onTodoListRefresh but is a separate callback for pages fetched
         * by loadMore.
         */
        fun onTodoListloadMore(results: java.util.ArrayList<TodoBean>?,
                               map: HashMap<String, TaskPermission>?, count: Int?, todoCount: Int?, overdueCount: Int?)

        fun onTodoListRefresh(results: java.util.ArrayList<TodoBean>?,
                              map: HashMap<String, TaskPermission>?, count: Int?, todoCount: Int?, overdueCount: Int?)

        fun showTaskCompleteStatusChanged(id: String)
    }

    interface Presenter : BasePresenter {

        /**
         * isShowLoad defaults to false, so callers that omit it get no loading indicator request.
         */
        fun refreshTodoTask(timeFilter: Int,
                            order: Pair<Int, Int>,
                            isShowLoad: Boolean = false)

        fun reverseTODOCompleteStatus(id: String?, source: String?, status: Boolean)

        /**
         * Takes no page index, unlike Module.refreshTodoTask, so the presenter must keep track of
         * the next page itself.
         */
        fun loadMore(timeFilter: Int, order: Pair<Int, Int>)
    }
}
