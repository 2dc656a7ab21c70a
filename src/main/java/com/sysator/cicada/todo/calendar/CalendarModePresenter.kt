package com.sysator.cicada.todo.calendar

import com.necer.ncalendar.utils.Utils
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ListAndMapResponse
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.TodoBean
import com.sysator.cicada.isNetWorkError
import org.joda.time.DateTime

class CalendarModePresenter(view: CalendarModeContract.View, module: CalendarModeContract.Module) : BasePresenterImpl<CalendarModeContract.View, CalendarModeContract.Module>(view, module), CalendarModeContract.Presenter {

    // 当前选中的日期
    private var selectedDateTime: DateTime = DateTime.now()
    // 200: 周模式, 100: 月模式
    private var currentCalendarState = 200

    /**
     * Total task count from the last list response; onLoadMore and delete compare it with the
     * loaded size and with pageSize.
     */
    var count = 0
    /**
     * Last page loaded. It is reset to 1 on a date change or a refresh, and loadMore requests page
     * + 1, incrementing it only on success.
     */
    var page = 1
    val pageSize = 100

    /**
     * Initial load: shows the header for the current selection, then fetches the status range and
     * the first page, flagging the request as the first one for the status view.
     */
    override fun subscribe() {
        with(view) {
            changeToolbar(selectedDateTime)
            showContentOfHeader(selectedDateTime, null)
            showLoadingView(true)
            refreshTaskStatus()
            refresh(true)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            view.changeToolbar(selectedDateTime)
            onRefresh()
        }
    }

    /**
     * Keeps the previous date so the week and month checks below compare against the old selection
     * even after selectedDateTime is replaced.
     */
    override fun onCalendarChanged(dateTime: DateTime) {
        val currentDateTime = selectedDateTime
        // 日期发生变化
        if (!Utils.isSameDay(currentDateTime, dateTime)) {
            selectedDateTime = dateTime
            view.changeToolbar(dateTime)
            view.showContentOfHeader(selectedDateTime, null)

            page = 1
            refresh(true)
        }

        // 同一个周 不用重新请求taskStatus
        // 周模式
        if (currentCalendarState == 200 && !Utils.isSameWeek(dateTime, currentDateTime)) {
            refreshTaskStatus()
        }
        // 月模式
        else if (currentCalendarState == 100 && !Utils.isSameMonth(dateTime, currentDateTime)) {
            // In month mode the status range covers the whole month grid, so only a change of
            // month needs new status.
            refreshTaskStatus()
        }
    }

    /**
     * Reloads status and the first page without the first-request flag; page is reset only when
     * the response arrives.
     */
    override fun onRefresh() {
        view.showLoadingView(true)
        refreshTaskStatus()
        refresh(false)
    }

    /**
     * Always requests page 1 for the selected day, formatted as yyyy-MM-dd. On success the view
     * replaces its list and page and count are reset from the response. Errors are split into
     * network failures and other failures for the status view.
     */
    private fun refresh(isFirstRequest: Boolean) {
        val day = selectedDateTime.toLocalDateTime().toString("yyyy-MM-dd")
        val subscriber = object : DisposableSubscriberAdapter<ListAndMapResponse<TodoBean, String, TaskPermission>>(view, false) {
            override fun onStart() {
                super.onStart()
                view.showStatusViewIfNeed(-3, isFirstRequest)
            }

            override fun onNext(t: ListAndMapResponse<TodoBean, String, TaskPermission>) {
                val list = t.results
                view.showRefreshList(list, t.map)
                page = 1
                count = t.count
            }

            override fun onComplete() {
                super.onComplete()
                view.showStatusViewIfNeed(-4, false)
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                if (e != null && e.isNetWorkError()) {
                    view.showStatusViewIfNeed(-5, false)
                } else {
                    view.showStatusViewIfNeed(-4, false)
                }
            }
        }
        addDisposable(subscriber)
        module.loadTaskList(day, 1, subscriber)
    }

    /**
     * Decides from how many items the list holds. Fewer than one page (0..99) means a plain
     * refresh; a full page or more, with count still larger, fetches the next page; otherwise all
     * items are loaded. For example, itemCount 100 with count 250 calls loadMore, while itemCount
     * 250 with count 250 only hides loading.
     */
    override fun onLoadMore(itemCount: Int) {
        val size = pageSize
        // 列表第一次加载
        if (itemCount in 0..(size - 1)) {
            onRefresh()
        }
        // 下拉加载更多
        else if (size <= itemCount && count > itemCount) {
            refreshTaskStatus()
            loadMore()
        }
        // 数据全部加载完毕
        else {
            view.showLoadingView(false)
        }
    }

    private fun loadMore() {
        val day = selectedDateTime.toLocalDateTime().toString("yyyy-MM-dd")
        val subscriber = object : DisposableSubscriberAdapter<ListAndMapResponse<TodoBean, String, TaskPermission>>(view) {
            override fun onNext(t: ListAndMapResponse<TodoBean, String, TaskPermission>) {
                view.showLoadMoreList(t.results, t.map)
                page += 1
                count = t.count
            }
        }
        addDisposable(subscriber)
        // Asks for the page after the last one loaded. Because page advances only in onNext, a
        // failed request leaves it unchanged and a retry asks for the same page.
        module.loadTaskList(day, page + 1, subscriber)
    }

    /**
     * Only switching to month mode (100) requests status again; switching to week mode makes no
     * request.
     */
    override fun onCalendarModeChanged(state: Int) {
        // 同一个state不用更新
        if (state == currentCalendarState) return

        currentCalendarState = state
        if (state == 100) {
            refreshTaskStatus()
        }
    }

    override fun onChangeCompleteStatus(id: String, source: String, complete: Boolean) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.showTaskCompleteStatusChanged(id)
            }
        }
        addDisposable(subscriber)
        module.changeCompleteStatus(id, source, complete, subscriber)
    }

    override fun delete(id: String, source: String) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.showTaskDelete(id)

                // When the total exceeds one page, the list is reloaded from page 1; with a single
                // page, the view only removes the item.
                if (count > pageSize) {
                    onRefresh()
                }
            }
        }
        addDisposable(subscriber)
        module.deleteTask(id, source, subscriber)
    }

    /**
     * Builds the yyyy-MM-dd range whose task status is requested, using Joda's dayOfWeek, where
     * Monday is 1 and Sunday is 7.
     */
    private fun refreshTaskStatus() {
        var minTime = ""
        var maxTime = ""
        // 月view
        if (currentCalendarState == 100) {
            // Month grid: runs from the Monday on or before the month's first day to the Sunday on
            // or after the next month's first day. If the first is a Wednesday (3), the start
            // moves back 2 days; if the next month starts on a Friday (5), the end moves forward 2
            // days.
            val monthDateTime = selectedDateTime.minusDays(selectedDateTime.dayOfMonth - 1)
            var minDateTime = monthDateTime
            val dayOfMonth = minDateTime.dayOfWeek
            minDateTime = minDateTime.minusDays(dayOfMonth - 1)
            minTime = minDateTime.toString("yyyy-MM-dd")

            var maxDateTime = monthDateTime.plusMonths(1)
            val dayOfWeek = maxDateTime.dayOfWeek
            maxDateTime = maxDateTime.plusDays(7 - dayOfWeek)
            maxTime = maxDateTime.toString("yyyy-MM-dd")
        } else {
            // Week mode spans Monday to Sunday of the selected week; a Thursday (4) gives minus 3
            // and plus 3 days.
            val dayOfWeek = selectedDateTime.dayOfWeek
            minTime = selectedDateTime.minusDays(dayOfWeek - 1).toString("yyyy-MM-dd")
            maxTime = selectedDateTime.plusDays(7 - dayOfWeek).toString("yyyy-MM-dd")
        }

        val subscriber = object : DisposableSubscriberAdapter<ArrayList<String>>(view, false) {
            override fun onNext(t: ArrayList<String>) {
                view.showTaskStatus(t)
            }
        }
        addDisposable(subscriber)
        module.loadTaskStatus(minTime, maxTime, subscriber)
    }

}
