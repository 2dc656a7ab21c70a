/*
 * Runs the group details screen. It turns seven filter selections into a paged CaseFilter, asks
 * the module for project lists, or group info plus a list, and sends the results and status codes
 * to the view. Every request shares one mutable filter, so each one sets labelId and page before
 * filterToParams copies the selections in. Filter options are fetched on their own, cached in
 * filterData, and their fetch can be cancelled when the filter window closes.
 */
package com.sysator.cicada.lawcase.group.details

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.Group
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectFilterBean
import com.sysator.cicada.lawcase.filter.CaseFilter
import io.reactivex.subscribers.DisposableSubscriber

class GroupDetailsPresenter(view: IGroupDetailsView, module: IGroupDetailsModule) :
    BasePresenterImpl<IGroupDetailsView, IGroupDetailsModule>(view, module), IGroupDetailsPresenter {

    companion object {
        private const val LIMIT = 20
    }

    private var subscriber: DisposableSubscriber<ProjectFilterBean>? = null
    /**
     * Starting values: page 1 and a 20-item limit. Only the copy below is changed afterwards.
     */
    private val defaultFilter: CaseFilter = CaseFilter().also {
        it.page = 1
        it.pageLimit = LIMIT
        it.sourceId = ""
        it.isFavorite = 0
    }
    private val filter: CaseFilter = defaultFilter.copy()
    /**
     * Seven placeholder selections, one per header label and per parameter in filterToParams.
     * onClickFilter replaces the whole array.
     */
    private var filterItems: Array<FilterItem> = arrayOf(
        NormalFilter("", ""),
        NormalFilter("", ""),
        NormalFilter("", ""),
        NormalFilter("", ""),
        NormalFilter("", ""),
        NormalFilter("", ""),
        NormalFilter("", "")
    )
    /**
     * Option lists from the last filter fetch, kept so onGetFilter can show them at once.
     */
    internal var filterData: List<List<FilterItem>>? = null
    internal var pageCount: Int = 0

    override fun subscribe() {
    }

    override fun requestGroupProjectList(id: String, currentPage: Int) {
        filter.labelId = id
        filter.page = currentPage
        filterToParams(currentPage)
        module.onGroupProjectList(filter, object : DisposableSubscriberAdapter<ListResponse<ProjectBean>>(view) {
            override fun onNext(t: ListResponse<ProjectBean>?) {
                t?.let {
                    this@GroupDetailsPresenter.pageCount = it.count
                    // The append flag is false only for page 1, so page 1 replaces the list and
                    // page 3, for example, adds to it.
                    view.responseProjectGroupList(it.results, currentPage != 1, pageCount)
                    // Status -2 is shown only for an empty first page; anything else, including an
                    // empty later page, gets -4.
                    if (pageCount == 0 && currentPage == 1) {
                        view.showStatus(-2, false)
                    } else {
                        view.showStatus(-4, false)
                    }
                }
            }
        })
    }

    override fun requestGroupInfoAndGroupList(groupId: String, currentPage: Int) {
        filter.labelId = groupId
        filter.page = currentPage
        filterToParams(currentPage)
        module.onGroupInfoAndGroupList(filter, object : DisposableSubscriberAdapter<Group>(view) {
            override fun onNext(group: Group) {
                // Info and list are handled separately; a null groupList means no list update and
                // no status for the view.
                group.groupInformation?.let {
                    view.responsetGroupInfo(it)
                }
                group.groupList?.let {
                    this@GroupDetailsPresenter.pageCount = it.count
                    view.responseProjectGroupList(it.results, currentPage != 1, pageCount)
                    if (pageCount == 0 && currentPage == 1) {
                        view.showStatus(-2, false)
                    } else {
                        view.showStatus(-4, false)
                    }
                }
            }
        })
    }

    override fun onFilterWindowDismiss() {
        cancelFilter()
    }

    override fun onGetFilter() {
        val headers: Array<String> = arrayOf("业务范围", "业务类型", "状态", "与我相关", "更新时间", "排序", "优先级")
        // Cached options are shown at once and a fresh fetch always follows, so the view may get
        // showFilter twice.
        this.filterData?.run {
            view.showFilter(this, getFilter(), headers)
        }
        getFilter(headers)
    }

    private fun cancelFilter() {
        // Disposing the pending option fetch keeps a late response from calling showFilter after
        // the window closes.
        subscriber?.dispose()
    }

    internal fun getFilter(): Array<FilterItem> = filterItems

    private fun getFilter(headers: Array<String>) {
        // Kept in a field so cancelFilter can reach it, and also handed to addDisposable in its
        // init block.
        subscriber = object : DisposableSubscriberAdapter<ProjectFilterBean>(view, false) {
            init {
                addDisposable(this)
            }

            override fun onNext(projectFilterBean: ProjectFilterBean) {
                // Lists are added in header order. The category list comes from the first scope
                // item, which must be a NormalFilter for the cast to succeed. An empty scope list
                // gives an empty category slot.
                this@GroupDetailsPresenter.filterData = mutableListOf<List<FilterItem>>().apply {
                    add(projectFilterBean.projectScope)
                    if (projectFilterBean.projectScope.size > 0) {
                        add((projectFilterBean.projectScope[0] as NormalFilter).projectCategory)
                    } else {
                        add(emptyList<FilterItem>())
                    }
                    add(projectFilterBean.projectStatus)
                    add(projectFilterBean.relation)
                    add(projectFilterBean.updateTime)
                    add(projectFilterBean.order)
                    add(projectFilterBean.priority)
                }
                view.showFilter(this@GroupDetailsPresenter.filterData!!, getFilter(), headers)
            }

        }
        module.getFilter(subscriber!!)

    }

    // Each filter slot maps to one request parameter, in header order.
    private fun filterToParams(page: Int) {
        filter.page = page
        filter.pageLimit = LIMIT
        // getOrNull and the safe cast turn a missing slot or a non-NormalFilter item into an empty
        // string instead of an exception.
        filter.projectScope = (filterItems.getOrNull(0) as? NormalFilter)?.id ?: ""
        filter.projectCategory = (filterItems.getOrNull(1) as? NormalFilter)?.id ?: ""
        filter.projectStatus = (filterItems.getOrNull(2) as? NormalFilter)?.id ?: ""
        filter.relationId = (filterItems.getOrNull(3) as? NormalFilter)?.id ?: ""
        filter.updateTimeId = (filterItems.getOrNull(4) as? NormalFilter)?.id ?: ""
        filter.orderId = (filterItems.getOrNull(5) as? NormalFilter)?.id ?: ""
        filter.priority = (filterItems.getOrNull(6) as? NormalFilter)?.id ?: ""
    }

    override fun onClickFilter(groupId: String, filter: Array<FilterItem>) {
        view.showStatus(-3, true)
        // The caller's array is stored by reference, and the list restarts from page 1.
        this@GroupDetailsPresenter.filterItems = filter
        requestGroupProjectList(id =groupId ,currentPage =  1)
    }

    override fun onStarProject(projectId: String, favorite: Boolean) {
        // The Boolean result is ignored; on success the view gets back the favorite value that was
        // requested.
        val disposable = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.showStarStatus(projectId, favorite)
            }
        }
        addDisposable(disposable)
        module.starProject(projectId, favorite, disposable)
    }


}
