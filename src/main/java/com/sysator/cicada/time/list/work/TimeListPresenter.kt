/*
 * Presents a paged list of time entries with a filter panel. `subscribe` starts loading the member
 * and type options, then requests the first page. The filter columns are built on the first
 * `onGetFilters` and reused after that. Every request shares one mutable `requestBean`. A filter
 * choice or a refresh resets it to page 1, and `getTimeListMore` moves it forward one page.
 */
package com.sysator.cicada.time.list.work

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.time.RequestTimeListBean
import com.sysator.cicada.time.ResponseTimeBean
import com.sysator.cicada.tools.customer.filter.DateUtilsWarap
import io.reactivex.subscribers.DisposableSubscriber
import java.util.Calendar
import java.util.Date

/**
 * `isTask` adds `taskId` to each request and is passed to `module.getTimeList` as its first
 * argument. `isPower` adds a member column and lets the chosen member set `userId`.
 */
class TimeListPresenter(view: TimeListContract.View, module: TimeListContract.Module, private val taskId: String, private val isTask: Boolean, private val isPower: Boolean) : BasePresenterImpl<TimeListContract.View, TimeListContract.Module>(view, module), TimeListContract.Presenter {

    /**
     * Holds the filter-option load so that `cancelFilter` can dispose it when the filter window
     * closes.
     */
    private var subscriber: DisposableSubscriber<ArrayList<NormalFilter>>? = null


    /**
     * Stays empty until `getFilter(ss)` builds the columns.
     */
    private var filterData: List<List<NormalFilter>> = ArrayList()


    /**
     * Gives five headers with `isPower`, otherwise four, matching the number of lists that
     * `getFilter(ss)` adds.
     */
    private val headers by lazy { if (isPower) arrayOf("工作时间", "", "关联状态", "类型", "成员") else arrayOf("工作时间", "", "关联状态", "类型") }

    // First and last day of the current month
    private val firstday: Date = Calendar.getInstance().apply {
        add(Calendar.MONTH, 0)
        set(Calendar.DAY_OF_MONTH, 1)
    }.time
    /**
     * Adding one month and then setting day 0 rolls back to the last day of the current month,
     * e.g. 15 March becomes 15 April, then 31 March.
     */
    private val lastday: Date = Calendar.getInstance().apply {
        add(Calendar.MONTH, 1)
        set(Calendar.DAY_OF_MONTH, 0)
    }.time

    /**
     * Holds the current selection, one slot per filter value; slot 2 starts with id "2".
     * `onClickFilter` reads slots 0, 1, 3 and 4, and slot 5 only when `isPower`.
     */
    private var filterItems = if (isPower) arrayOf(NormalFilter("", ""), NormalFilter("", ""), NormalFilter("2", ""), NormalFilter("", ""), NormalFilter("", ""), NormalFilter("", "")) else arrayOf(NormalFilter("", ""), NormalFilter("", ""), NormalFilter("2", ""), NormalFilter("", ""), NormalFilter("", ""))
    private val timeType = ArrayList<NormalFilter>()
    private val member = ArrayList<NormalFilter>()
    /**
     * The "0" ids match the "全部" entries that `getFilterMemberAndType` puts first in each option
     * list.
     */
    private val requestBean = RequestTimeListBean().apply {
        relatedStatus = 0
        categoryId = "0"
        userId = "0"
        beginDate = DateUtilsWarap.getTimeRangeThisMonth()[0]
        endDate = DateUtilsWarap.getTimeRangeThisMonth()[1]
        pageIndex = 1
    }

    override fun subscribe() {
        getFilterMemberAndType()
        getTimeList()
    }

    /**
     * Clears both lists, seeds each with an "all" entry, then sorts the incoming filters into
     * members or types by `isMember`.
     */
    private fun getFilterMemberAndType() {
        timeType.clear()
        member.clear()
        timeType.add(0, NormalFilter("0", "全部"))
        member.add(0, NormalFilter("0", "全部"))
        subscriber = object : DisposableSubscriberAdapter<ArrayList<NormalFilter>>(view) {
            init {
                addDisposable(this)
            }

            override fun onNext(timeFilterBean: ArrayList<NormalFilter>) {
                for (filter in timeFilterBean) {
                    if (filter.isMember) {
                        member.add(filter)
                    } else {
                        timeType.add(filter)
                    }
                }
            }
        }
        module.getFilter(subscriber!!)
    }

    /**
     * Once the columns are built, they are shown again with the last selection instead of being
     * rebuilt.
     */
    override fun onGetFilters() {
        if (filterData.isNotEmpty()) {
            view.showFilter(filterData, getFilter(), headers)
        } else {
            getFilter(headers)
        }
    }

    private fun getFilter(): Array<NormalFilter> {
        return filterItems
    }

    private fun getFilter(ss: Array<String>) {
        val all = ArrayList<List<NormalFilter>>()
        // The names of these two items are this month's range dates, which `onClickFilter` later
        // copies into `beginDate` and `endDate`.
        val timeItem = arrayListOf(NormalFilter("0", DateUtilsWarap.getTimeRangeThisMonth()[0]), NormalFilter("1", DateUtilsWarap.getTimeRangeThisMonth()[1]))
        val relationShipItems = arrayListOf(NormalFilter("0", "全部"), NormalFilter("1", "已关联"), NormalFilter("2", "未关联"))
        val timePeriodItems = arrayListOf(NormalFilter("0", "今日"), NormalFilter("1", "本周"), NormalFilter("2", "本月"), NormalFilter("3", "本季度"), NormalFilter("4", "上季度"), NormalFilter("5", "去年"))

        all.add(timeItem)
        all.add(timePeriodItems)
        all.add(relationShipItems)
        // Adds the same list objects that `getFilterMemberAndType` fills, so options that arrive
        // later also appear in the panel.
        all.add(timeType)
        if (isPower) {
            all.add(member)
        }
        filterData = all
        view.showFilter(filterData, getFilter(), ss)
    }

    override fun onClickFilter(filter: Array<NormalFilter>) {
        view.showStatus(-3, false)
        filterItems = filter
        requestBean.beginDate = filter[0].name
        requestBean.endDate = filter[1].name
        requestBean.relatedStatus = filter[3].id.toInt()
        requestBean.categoryId = filter[4].id
        // Without `isPower`, the list is always requested for the session user.
        requestBean.userId = if (isPower) filter[5].id else SessionProvider.get().userId
        requestBean.pageIndex = 1
        getTimeList()
    }

    override fun onFilterWindowDismiss() {
        cancelFilter()
    }

    private fun cancelFilter() {
        subscriber?.dispose()
    }

    /**
     * Resets to page 1 on every call, so refreshing after paging starts the list over.
     */
    override fun getTimeList() {
        val all = isTask
        val requestBean = requestBean
        requestBean.pageIndex = 1
        if (isTask) {
            requestBean.taskId = taskId
        }
        module.getTimeList(all, requestBean, object : DisposableSubscriberAdapter<ResponseTimeBean>(view) {
            override fun onNext(t: ResponseTimeBean) {
                view.getTimeList(t, requestBean.beginDate, requestBean.endDate)
            }
        })

    }

    override fun getTimeListMore() {
        val all = isTask
        val requestBean = requestBean
        // Advances the page before the request. On error it is decremented again, so a failed
        // request for page 3 leaves page 2, and the next call asks for page 3 again.
        requestBean.pageIndex = requestBean.pageIndex + 1
        if (isTask) {
            requestBean.taskId = taskId
        }
        module.getTimeList(all, requestBean, object : DisposableSubscriberAdapter<ResponseTimeBean>(view) {
            override fun onNext(t: ResponseTimeBean) {
                view.getMoreTimeList(t)
            }

            override fun onError(t: Throwable) {
                requestBean.pageIndex = requestBean.pageIndex - 1
                super.onError(t)
            }
        })

    }

    /**
     * The row at `group`/`child` is removed from the view only when the module reports `true`.
     */
    override fun deleatTimes(group: Int, child: Int, timeIds: java.util.ArrayList<String>) {
        module.getDeleat(timeIds, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean?) {
                if (t == true) view.deleatTime(group, child)
            }
        })
    }
}
