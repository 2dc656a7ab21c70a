/*
 * Loads and filters the work-time list of one task or of a wider scope, with paging and deletion,
 * for a TaskTimeListContract view. subscribe starts two module requests: one fills the type and
 * member filter columns, the other loads page one of the list. All list requests share the one
 * requestBean. Filter clicks write into it and reset paging, and getTimeListMore pages forward.
 * The filter column lists are built once into filterData and reused with the last selection in
 * filterItems, which onGetFilters shows again.
 */
package com.sysator.cicada.time.list.task

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.time.RequestTimeListBean
import com.sysator.cicada.time.ResponseTimeBean
import com.sysator.cicada.tools.customer.filter.DateUtilsWarap
import io.reactivex.subscribers.DisposableSubscriber

class TaskTimeListPresenter(view: TaskTimeListContract.View, module: TaskTimeListContract.Module, private val taskId: String,private val isTask: Boolean,private val isPower: Boolean) : BasePresenterImpl<TaskTimeListContract.View, TaskTimeListContract.Module>(view, module), TaskTimeListContract.Presenter {

    /**
     * Kept in a field so that dismissing the filter window can cancel this request while it is
     * still running.
     */
    private var subscriber: DisposableSubscriber<ArrayList<NormalFilter>>? = null
    /**
     * Holds the column lists after the first call to getFilter(headers); while it is empty,
     * onGetFilters builds the columns.
     */
    private var filterData = listOf<List<NormalFilter>>()
    private val headers: Array<String> by lazy {
        when{
            isPower-> arrayOf("工作时间", "", "类型", "成员")
            else -> arrayOf("工作时间", "", "类型")
        }
    }

    /**
     * Holds the current selection, with one more slot than there are columns. The slot at index 2
     * starts with id "3", the same id the time column gives to 本月, which matches the this-month
     * dates that requestBean starts with.
     */
    private var filterItems = when{
        isPower-> arrayOf<NormalFilter>(NormalFilter("",""),NormalFilter("",""),NormalFilter("3",""),NormalFilter("",""),NormalFilter("",""))
        else -> arrayOf<NormalFilter>(NormalFilter("",""),NormalFilter("",""),NormalFilter("3",""),NormalFilter("",""))
    }

    /**
     * Both lists are placed by reference into filterData, so items the module delivers after the
     * filter is shown still appear in the column.
     */
    private val timeType = ArrayList<NormalFilter>()
    private val member = ArrayList<NormalFilter>()

    override fun subscribe() {
        // The two requests run independently; the list does not wait for the filter items.
        getFilterMemberAndType()
        getTimeList()
    }

    /**
     * 成员，类型
     */
    private fun getFilterMemberAndType(){
        timeType.clear()
        member.clear()
        // Each column starts with a "全部" entry of id "0", so a size of 1 means the server has
        // added nothing. Id "0" matches the categoryId and userId that requestBean starts with.
        timeType.add(0, NormalFilter("0", "全部"))
        member.add(0, NormalFilter("0", "全部"))
        subscriber = object : DisposableSubscriberAdapter<ArrayList<NormalFilter>>(view) {
            init {
                // Registered with the base presenter, which gets a handle on this subscription as
                // well.
                this@TaskTimeListPresenter.addDisposable(this)
            }

            override fun onNext(timeFilterBean: ArrayList<NormalFilter>) {
                // The server sends one flat list, and isMember decides which column each entry
                // goes to.
                timeFilterBean.forEach {filter->
                    if(filter.isMember){
                        member.add(filter)
                    }else{
                        timeType.add(filter)
                    }
                }
            }
        }
        module.getFilter(taskId,subscriber!!)
    }

    /**
     * 显示筛选
     */
    override fun onGetFilters() {
        // Filter columns are built once and reused, together with the last selection. timeType and
        // member are added by reference, so items that arrive later still appear.
        // Reloaded only when dismissing cancelled the request before it filled the columns.
        if (subscriber?.isDisposed == true && timeType.size <= 1 && member.size <= 1) {
            getFilterMemberAndType()
        }
        if (filterData.isNotEmpty()) {
            view.showFilter(filterData, getFilter(), headers)
        } else {
            getFilter(headers)
        }
    }

    private fun getFilter(): Array<NormalFilter> = filterItems

    private fun getFilter(ss: Array<String>) {
        val list = ArrayList<List<NormalFilter>>()
        // The begin and end dates of this month are placed in the name field, because
        // onClickFilter reads the dates from name and not from id.
        val listTimeRange: List<NormalFilter> = arrayListOf(NormalFilter("0", DateUtilsWarap.getTimeRangeThisMonth()[0]), NormalFilter("1", DateUtilsWarap.getTimeRangeThisMonth()[1]))
        val time = arrayListOf(NormalFilter("0", "全部"), NormalFilter("1", "今日"), NormalFilter("2", "本周"), NormalFilter("3", "本月"), NormalFilter("4", "本季度"), NormalFilter("5", "上季度"), NormalFilter("6", "去年"))
        list.add(listTimeRange)
        list.add(time)
        list.add(timeType)
        if(isPower){
            list.add(member)
        }
        filterData = list
        view.showFilter(filterData, getFilter(), ss)
    }

    /**
     * 点击筛选项
     */
    override fun onClickFilter(filter: Array<NormalFilter>) {
        view.showStatus(-3, false)
        // Saved so that the window opens again with this selection.
        filterItems = filter
        with(requestBean){
            beginDate = filter[0].name
            endDate = filter[1].name
            // Reads slot 3 as the category and slot 4 as the member, while slots 0 and 1 give the
            // dates.
            categoryId = filter[3].id
            // Without the member column, the request is always limited to the signed-in user.
            userId = if(isPower) filter[4].id else SessionProvider.get().userId
            pageIndex = 1
            getTimeList()
        }
    }

    /**
     * 取消筛选
     */
    override fun onFilterWindowDismiss() {
        cancelFilter()
    }

    private fun cancelFilter(){
        subscriber?.dispose()
    }

    private val requestBean = RequestTimeListBean().apply {
        with(this) {
            categoryId = "0"
            userId = "0"
            beginDate = DateUtilsWarap.getTimeRangeThisMonth()[0]
            endDate = DateUtilsWarap.getTimeRangeThisMonth()[1]
            pageIndex = 1
        }
    }

    override fun getTimeList(){
        requestBean.apply {
            // A new query always starts from page one, including after filtering.
            pageIndex =1
            if(isTask)
                taskId = this@TaskTimeListPresenter.taskId
        }
        module.getTimeList(isTask, requestBean, object : DisposableSubscriberAdapter<ResponseTimeBean>(view){
            override fun onNext(t: ResponseTimeBean) {
                view.getTimeList(t,requestBean.beginDate,requestBean.endDate)
            }
        })
    }

    override fun getTimeListMore(){
        requestBean.apply {
            // Advances the page before the request is sent, and onError below undoes this, so a
            // failed page can be fetched again.
            pageIndex += 1
            if(isTask)
                taskId = this@TaskTimeListPresenter.taskId

        }
        module.getTimeList(isTask, requestBean, object : DisposableSubscriberAdapter<ResponseTimeBean>(view){
            override fun onNext(t: ResponseTimeBean) {
                view.getMoreTimeList(t)
            }

            override fun onError(t: Throwable) {
                requestBean.pageIndex -= 1
                super.onError(t)
            }
        })
    }

    override fun deleatTimes(group: Int, child: Int,timeIds: ArrayList<String>) {
        module.getDeleat(timeIds,object : DisposableSubscriberAdapter<Boolean>(view){
            override fun onNext(t: Boolean) {
                // The group and child positions are sent back so that the view removes only the
                // row that was deleted.
                if (t == true) view.deleatTime(group,child)
            }
        })
    }
}
