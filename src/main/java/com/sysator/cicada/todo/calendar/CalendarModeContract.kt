/*
 * Defines the contracts for the calendar mode page. The view shows task lists, day marks, status
 * views and the header. The module runs four asynchronous requests and delivers each result to a
 * caller-supplied DisposableSubscriber. The presenter reacts to refresh, date and mode changes,
 * completion toggles, deletes, paging and visibility changes.
 */
package com.sysator.cicada.todo.calendar

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ListAndMapResponse
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.TodoBean
import io.reactivex.subscribers.DisposableSubscriber
import org.joda.time.DateTime

interface CalendarModeContract {
    interface View : BaseView {
        /**
         * Replaces the shown list, while showLoadMoreList appends a page; both take the tasks plus
         * a map from String keys to TaskPermission, paired as in ListAndMapResponse.
         */
        fun showRefreshList(tasks: ArrayList<TodoBean>, map: HashMap<String, TaskPermission>)
        fun showStatusViewIfNeed(status: Int, force: Boolean)
        fun showTaskDelete(id: String)
        fun showTaskCompleteStatusChanged(taskId: String)
        fun showTaskStatus(status: ArrayList<String>)
        fun showLoadMoreList(tasks: ArrayList<TodoBean>, map: HashMap<String, TaskPermission>)
        fun changeToolbar(selectedDate: DateTime)
        /**
         * content may be null.
         */
        fun showContentOfHeader(dateTime: DateTime, content: String?)
    }

    interface Module : BaseModule {
        /**
         * The result arrives as a ListAndMapResponse on the given subscriber, not as a return
         * value.
         */
        fun loadTaskList(dateTime: String, page: Int, apply: DisposableSubscriber<ListAndMapResponse<TodoBean, String, TaskPermission>>)
        /**
         * Delivers a list of strings for the given date range to the subscriber.
         */
        fun loadTaskStatus(startTime: String, endTime: String, subscriber: DisposableSubscriber<ArrayList<String>>)
        /**
         * source chooses which backend handles the task, so it must be passed through unchanged
         * from the item.
         */
        fun changeCompleteStatus(id: String, source: String, complete: Boolean, subscriber: DisposableSubscriber<Boolean>)
        fun deleteTask(id: String, source: String, subscriber: DisposableSubscriber<Boolean>)
    }

    interface Presenter : BasePresenter {
        fun onRefresh()
        fun onCalendarChanged(dateTime: DateTime)
        fun onCalendarModeChanged(state: Int)
        fun onChangeCompleteStatus(id: String, source: String, complete: Boolean)
        fun delete(id: String, source: String)
        /**
         * itemCount is the number of items already loaded.
         */
        fun onLoadMore(itemCount: Int)
        fun onHiddenChanged(hidden: Boolean)
    }
}
