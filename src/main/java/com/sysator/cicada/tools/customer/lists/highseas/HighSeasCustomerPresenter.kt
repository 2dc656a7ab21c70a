/*
 * Drives the high-seas customer list screen by keeping one RequestCustomerBean as the live query
 * and changing it from filter choices, user ids and paging before each module request. Filter
 * options are fetched on the first open of the filter window and cached in filterData as six
 * columns that match headers. If the load stopped partway, the cache is cleared and fetched again.
 * Every subscriber is a DisposableSubscriberAdapter bound to the view and is registered with
 * addDisposable. The submitted choices stay in filterItems, so reopening the window shows them
 * again.
 */
package com.sysator.cicada.tools.customer.lists.highseas

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean

import io.reactivex.subscribers.DisposableSubscriber

class HighSeasCustomerPresenter(view: HighSeasCustomerContract.View, module: HighSeasCustomerContract.Module) : BasePresenterImpl<HighSeasCustomerContract.View, HighSeasCustomerContract.Module>(view, module), HighSeasCustomerContract.Presenter {
    /**
     * Held so that a filter load still in flight can be disposed when the window closes. It is
     * replaced on each reload.
     */
    private var subscriber: DisposableSubscriber<ArrayList<NormalFilter>>? = null
    var filterData = ArrayList<List<NormalFilter>>() //筛选器数据
    private val headers = arrayOf("时间类型", "时间范围", "", "", "客户状态", "标签")
    /**
     * One slot per header. Slots 0, 4 and 5 are read by id, while slots 2 and 3 carry the start
     * and end date text in name. Until a filter is submitted, all six slots are blank.
     */
    private var filterItems = Array<NormalFilter>(6) { NormalFilter("", "") } //从筛选窗口获取的筛选项
    /**
     * Created once and changed in place. Paging, filters and user ids all edit this same object,
     * and getCustomerList hands that object to both the module and its error handler.
     */
    private val requestCustomerBean by lazy { // 请求客户列表的参数
        RequestCustomerBean().apply {
            customerType = "2"
            memberType = "1"
            keyword = ""
            timeType = "1"
            startDate = ""
            endDate = ""
            statusId = ArrayList<String>()
            labelId = ArrayList<String>()
            page = 1
            pageSize = 20
        }
    }

    override fun subscribe() {
        onRefreshCustomerList()
    }

    override fun onGetFilters() {
        // Six columns means both module lists arrived. A partial cache, for example five columns
        // after the window closed before the labels came, is cleared and fetched again.
        if (filterData.size == headers.size)
            view.showFilter(filterData, filter, headers)
        else {
            filterData.clear()
            getFilter(headers)
        }
    }

    /**
     * Get current selected filter
     * @return current filter
     */
    internal val filter: Array<NormalFilter>
        get() = filterItems

    /**
     * Get filter data
     */
    private fun getFilter(headers: Array<String>) {
        subscriber = object : DisposableSubscriberAdapter<ArrayList<NormalFilter>>(view) {
            init {
                addDisposable(this)
            }

            override fun onNext(filterBean: ArrayList<NormalFilter>) {
                // Relies on the module's fixed order. The first onNext (statuses) finds the cache
                // empty and builds columns 0 to 4. The second onNext (labels) becomes column 5,
                // and only then is the window shown. Each fetched list gets a leading entry with
                // id "0", which onClickFilter reads as no restriction.
                if (filterData.isNotEmpty()) {
                    filterBean.add(0, NormalFilter("0", "全部"))
                    filterData.add(filterBean)
                    view.showFilter(filterData, filter, headers)
                } else {
                    filterData.apply {
                        add(arrayListOf(
                                NormalFilter("1", "创建时间"),
                                NormalFilter("2", "跟进时间"),
                                NormalFilter("3", "下次跟进时间")))
                        add(arrayListOf(
                                NormalFilter("0", "全部"),
                                NormalFilter("1", "今天"),
                                NormalFilter("2", "昨天"),
                                NormalFilter("3", "最近7天"),
                                NormalFilter("4", "最近30天"),
                                NormalFilter("5", "本周"),
                                NormalFilter("6", "本月")))
                        // Placeholder columns under the two empty headers. The date text picked
                        // there comes back in filterItems[2] and filterItems[3].
                        add(arrayListOf(NormalFilter("0", "")))
                        add(arrayListOf(NormalFilter("0", "")))
                        filterBean.add(0, NormalFilter("0", "全部"))
                        add(filterBean)
                    }
                }
            }
        }
        module.getFilter(subscriber!!)
    }

    /**
     * Click confirm button to submit filters
     * @param filter filters
     */
    override fun onClickFilter(filter: Array<NormalFilter>) {
        // Stored first so the window can show these choices again. An id of "0" for status or
        // label leaves that id list empty in the request.
        this.filterItems = filter
        requestCustomerBean.apply {
            timeType = filterItems[0]!!.id
            startDate = filterItems[2]!!.name
            endDate = filterItems[3]!!.name
            statusId.clear()
            if ("0" != filterItems[4]!!.id) statusId.add(filterItems[4]!!.id)
            labelId.clear()
            if ("0" != filterItems[5]!!.id) labelId.add(filterItems[5]!!.id)
        }
        onRefreshCustomerList()
    }

    /**
     * Called when the filter window is dismissed
     */
    override fun onFilterWindowDismiss() {
        cancelFilter()
    }

    /**
     * Cancel loading filter data
     */
    private fun cancelFilter() {
        // Disposing stops a half-done filter load. onGetFilters then sees fewer than six columns
        // and fetches again.
        subscriber?.dispose()
    }

    /**
     * Refresh customer list with filters
     */
    override fun onRefreshCustomerList() {
        // Going back to page 1 makes a refresh, a new filter or a new user selection replace the
        // list instead of appending to it.
        requestCustomerBean.page = 1
        getCustomerList(false, requestCustomerBean)
    }

    /**
     * Load more customer list
     */
    override fun loadMoreCustomerList() {
        // The page is advanced before the request is sent. The error handler in getCustomerList
        // undoes this if the request fails.
        requestCustomerBean.page += 1
        getCustomerList(true, requestCustomerBean)
    }

    /**
     * Add user ids and refresh customer list
     *
     * @param searchUserIds user ids
     */
    override fun addUserIds(searchUserIds: ArrayList<String>) {
        requestCustomerBean.apply {
            // Replaces the previous user selection rather than merging with it, so an empty list
            // clears it.
            this.searchUserIds.clear()
            this.searchUserIds.addAll(searchUserIds)
        }
        onRefreshCustomerList()
    }

    /**
     * Get customer list
     * @param isMore if more
     * @param bean  filters
     */
    private fun getCustomerList(isMore: Boolean, bean: RequestCustomerBean) {
        module.requestGetCustomerList(bean, object : DisposableSubscriberAdapter<ResponseCustomerBean>(view) {
            override fun onNext(t: ResponseCustomerBean) {
                // isMore decides whether the view appends or replaces. A page loaded through
                // loadMoreCustomerList goes to responseMoreCustomerList, and a refresh goes to
                // responseCustomerList.
                if (isMore) view.responseMoreCustomerList(t) else view.responseCustomerList(t)
            }

            override fun onError(t: Throwable) {
                // A failed page load steps the page back so the next load asks for the same page.
                if (isMore && bean.page > 1) bean.page -= 1
                super.onError(t)
            }
        }.also { addDisposable(it) })
    }
}
