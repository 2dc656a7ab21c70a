/*
 * Drives a paged, filterable group list. onSearch builds a request from the keyword, the page and
 * the chosen sort and range ids. Its subscriber shows page 1 as a new list and appends later
 * pages. onRefresh, onLoadMore and onClickFilter all end in onSearch after changing pageNumber or
 * filterItems, so every request reads those shared fields. In search mode the filters are ignored
 * and fixed ids are sent. Deleting takes two steps: onDeleteGroup asks the view to confirm, and
 * requestDeleteGroup performs the delete.
 */
package com.sysator.cicada.lawcase.group.list

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.bean.ProjectFilterBean
import com.sysator.cicada.lawcase.group.select.GroupBean

import io.reactivex.subscribers.DisposableSubscriber

class GroupListPresenter(
    view: IGroupListView,
    module: IGroupListModule,
    private val mode: Int,
    private val isSearch: Boolean
) : BasePresenterImpl<IGroupListView, IGroupListModule>(view, module), IGroupListPresenter {
    private var subscriber: DisposableSubscriber<ProjectFilterBean>? = null

    private var keyword : String =""
    private var lazyKeyword: String = ""//延迟搜索关键字
    private var pageNumber : Int = 1
    /**
     * Total count reported by the last response; onLoadMore compares the number of shown items
     * against it.
     */
    private var pageCount : Int = 0
    /**
     * Index 0 holds the sort choice and index 1 the range choice. onSearch casts both to
     * NormalFilter and sends their ids.
     */
    private var filterItems: Array<FilterItem> = arrayOf(
        NormalFilter("1", "按创建时间"),
        NormalFilter("2", "与我相关的")
    )
    private var filterData: List<List<FilterItem>>? = null
    override fun subscribe() {
        // In mode 1 nothing loads on subscribe. Any other mode loads page 1 for the current
        // keyword, which starts empty.
        if (mode != 1) {
            onSearch(keyword, true)
        }
    }

    override fun onGetFilter() {
        val headers = arrayOf("排序", "范围")
        filterData?.let {
            view.showFilter(it, getFilter(), headers)
        }
        getFilter(headers)
    }

    private fun cancelFilter() {
        subscriber?.dispose()
    }
    private fun getFilter(): Array<FilterItem>{
        return filterItems
    }
    /**
     * Builds the two option columns, sort first and range second, to match the header order, and
     * shows them with the current selection.
     */
    private fun getFilter(headers: Array<String>) {
        val data : ArrayList<List<FilterItem>> = ArrayList()
        val firstList: ArrayList<FilterItem> = arrayListOf(
            NormalFilter("1", "按创建时间"),
            NormalFilter("2", "按项目数"))
        val secondList: ArrayList<FilterItem> = arrayListOf(
            NormalFilter("0", "全部"),
            NormalFilter("1", "我创建的"),
            NormalFilter("2", "与我相关的"))
        data.add(firstList)
        data.add(secondList)
        view.showFilter(data, getFilter(), headers)
    }

    override fun onFilterWindowDismiss() {
        cancelFilter()
    }

    override fun onClickFilter(filter: Array<FilterItem>) {
        view.showStatus(-3, true)
        filterItems = filter
        onRefresh()
    }

    override fun onSearch(keyword: String, immediately: Boolean) {
        lazyKeyword = keyword
        if (immediately) {
            // A changed keyword restarts at page 1. The same keyword keeps the page, which is how
            // onLoadMore requests its next page.
            if (keyword != this.keyword) pageNumber = 1
            this.keyword = keyword
            val sort: String
            val showRange: String
            if (isSearch) {
                sort = "1"
                showRange = "0"
            } else {
                sort = (filterItems[0] as NormalFilter).id
                showRange = (filterItems[1] as NormalFilter).id
            }
            val subscriber = object : DisposableSubscriberAdapter<ListResponse<GroupBean>>(view){
                override fun onNext(t: ListResponse<GroupBean>) {
                    pageCount = t.count
                    if (pageNumber != 1)
                        view.showLoadMoreList(t.results)
                    else
                        view.showGroupList(t.results)
                    view.showStatus(-2, false)
                }

                override fun onError(t: Throwable) {
                    // A later page that failed is requested again on the next load-more.
                    if (pageNumber > 1) pageNumber--
                    super.onError(t)
                }
            }
            addDisposable(subscriber)
            module.getGroupList(keyword, pageNumber, sort, showRange, subscriber)
        }
    }

    override fun onHindChanged(hidden: Boolean, isSearch: Boolean) {
        view.showFilterVisible(true)
        // A search runs here only when the screen becomes visible in search mode and the keyword
        // stored by onSearch(..., false) differs from the last one sent.
        if (isSearch && !hidden) {
            if (lazyKeyword != keyword)//如果搜索关键字有变化，立即进行搜索
                onSearch(lazyKeyword, true)
        }
    }

    override fun onDeleteGroup(group: GroupBean) {
        view.onDeleteClick(group)
    }

    override fun requestDeleteGroup(group: GroupBean) {
        module.onDeleteGroup(group, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                if (t) {
                    view.responseClickDelete(group)
                }
            }
        })
    }

    override fun onRefresh() {
        pageNumber = 1
        onSearch(keyword, true)
    }

    override fun onLoadMore(count: Int) {
        // With pageCount 45 and 45 items shown, the loader is hidden and no request is made. With
        // 20 shown, pageNumber becomes 2.
        if (count >= pageCount) {//判断是否最后一页
            view.showLoadingView(false)
            return
        }
        pageNumber++
        onSearch(keyword, true)
    }
}
