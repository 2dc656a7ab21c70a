/*
 * Drives the case list screen: it loads pages of cases through the module, builds each request
 * from the filter groups the user picks, and tells the view what to show. Selections live in
 * filterItems, nine slots in header order, and filterToParams copies them into filter before every
 * list request. onRefresh and onLoadMore track the page number. Filter options arrive through
 * GetFilterSubscriber, which fills filterData, and the members group expands from allMembers. For
 * type 2 the rows accumulate in the file-level followDatas list, and the view receives that list
 * whole.
 */
package com.sysator.cicada.lawcase.list

import com.sysator.cicada.base.exception.StatusException
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.BusinessCategory
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectFilterBean
import com.sysator.cicada.bean.ProjectVersionGuidanceBean
import com.sysator.cicada.lawcase.filter.CaseFilter
import io.reactivex.subscribers.DisposableSubscriber
import java.util.ArrayList
import java.util.HashMap

/**
 * Instances of this class are responsible for retrieving the list of cases to display.
 */
class ProjectListPresenter
(view: ProjectListContract.View,
 module: ProjectListContract.Module,
 private val mode: Int,
 private val type: Int// 2 聚焦 3 协同
): BasePresenterImpl<ProjectListContract.View, ProjectListContract.Module>(view, module), ProjectListContract.Presenter {

    companion object {
        private const val LIMIT = 20
    }


    // The FAB shows and an initial refresh runs only in mode 2, while the special-project check
    // runs in every mode.
    override fun subscribe() {
        view.showFABVisible(mode == 2)
        view.showFilterVisible(true)
        if (mode == 2) {
            this.onRefresh()
        }
        checkSpecialProject()
    }

    // When immediately is true, the key and source go into filter and the list reloads; otherwise
    // only keyword is stored and no request is made.
    override fun onSearch(key: String, sourceId: String, immediately: Boolean) {
        if (immediately) {
            filter.keyword = key
            filter.sourceId = sourceId
            onRefresh()
        } else {
            keyword = key
        }
    }

    override fun getModelPrompt(){
        module.getModelPrompt(object : DisposableSubscriberAdapter<ProjectVersionGuidanceBean>(view) {
            override fun onNext(t: ProjectVersionGuidanceBean) {
                view.showGuidance(t)
            }
        })
    }

    override fun putModelPrompt(guidanceBean: ProjectVersionGuidanceBean) {
        module.setModelPrompt(guidanceBean, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.showGuidancePutSuccess()
            }
        })
    }

    override fun checkSpecialProject() {
        // Built with a null view. On error the view still gets showSpecialExist(null) after the
        // base handling, so it is answered on both paths.
        module.checkSpecialExeist(object : DisposableSubscriberAdapter<ArrayList<ProjectBean>>(null) {
            override fun onNext(t: ArrayList<ProjectBean>) {
                view.showSpecialExist(t)
            }
            override fun onError(t: Throwable) {
                super.onError(t)
                view.showSpecialExist(null)
            }
        })
    }

    override fun onClickFilter(filter: Array<FilterItem>) {
        this.view.showStatus(-3, true)
        this.filterItems = filter
        this.onRefresh()
    }

    override fun loadBusinessCategory() {
        val categorySubscriber:DisposableSubscriberAdapter<List<BusinessCategory>> = object: DisposableSubscriberAdapter<List<BusinessCategory>> (view) {
            override fun onNext(businessCategoryList: List<BusinessCategory>) {
                view.showCreateProjectBottomSheet(businessCategoryList)
            }
        }
        addDisposable(categorySubscriber)
        module.loadBusinessCategory(categorySubscriber)
    }

    // Always requests page 1 with the current selection; page is reset to 1 only once the response
    // arrives.
    override fun onRefresh() {
        val refreshSubscriber: DisposableSubscriberAdapter<ListResponse<ProjectBean>> = object : DisposableSubscriberAdapter<ListResponse<ProjectBean>>(view) {
            override fun onNext(caseListResponse: ListResponse<ProjectBean>) {
                this@ProjectListPresenter.caseListResponse = caseListResponse
                this@ProjectListPresenter.page = 1
                if (type != 2) {
                    view.showRefreshList(caseListResponse.results)
                } else {
                    // followDatas is shared at file level, so a refresh clears what earlier loads
                    // appended.
                    followDatas.clear()
                    followDatas.addAll(caseListResponse.results)
                    view.showRefreshList(followDatas)
                }
                //默认有筛选提示
                if (this@ProjectListPresenter.filter == this@ProjectListPresenter.defaultFilter && type == 1) {
                    view.showStatus(-4, false)
                } else {
                    view.showStatus(-2, false)
                }
            }

            override fun onError(t: Throwable) {
                view.showStatus(-2, false)
                // A StatusException only hides the loading view, while other errors also go to the
                // base handler.
                if (t is StatusException) {
                    view.showLoadingView(false)
                } else {
                    super.onError(t)
                }
            }
        }
        addDisposable(refreshSubscriber)
        this.filterToParams(1)
        this.module.getLawCaseList(filter, refreshSubscriber)
    }

    // count is the number of rows already shown. Example: page 1 gave 20 of 45, so 20 < 45
    // requests page 2. page becomes 2 only on success, so a failed load asks for the same page
    // again. With no earlier response, or with all rows loaded, only the loading view is hidden.
    override fun onLoadMore(count: Int) {
        if (this.caseListResponse != null) {
            if (count < this.caseListResponse!!.count) {
                val loadMoreSubscriber: DisposableSubscriberAdapter<ListResponse<ProjectBean>> = object : DisposableSubscriberAdapter<ListResponse<ProjectBean>>(view) {
                    override fun onNext(caseListResponse: ListResponse<ProjectBean>) {
                        this@ProjectListPresenter.caseListResponse = caseListResponse
                        this@ProjectListPresenter.page++
                        if (type != 2) {
                            view.showLoadMoreList(caseListResponse.results)
                        } else {
                            // For type 2 the view gets the whole accumulated list, not just the
                            // new page.
                            followDatas.addAll(caseListResponse.results)
                            view.showLoadMoreList(followDatas)
                        }
                    }
                }
                addDisposable(loadMoreSubscriber)
                this.filterToParams(this.page + 1)
                module.getLawCaseList(filter, loadMoreSubscriber)
                return
            }
        }
        view.showLoadingView(false)
    }


    // Shows the cached groups at once, then always fetches them again; GetFilterSubscriber shows
    // the fresh result.
    override fun onGetFilter() {
        if (filterData != null) {
            view.showFilter(filterData!!, getFilter(), headers)
        }
        this.getFilter(headers)
    }

    private fun cancelFilter() {
        subscriber?.dispose()
    }

    // Keeps the subscriber so cancelFilter can dispose it if the filter window closes before the
    // result arrives.
    private fun getFilter(headers: Array<String>) {
        subscriber = GetFilterSubscriber(this, headers, view)
        module.getFilter(subscriber!!)
    }


    // isBefore: the first 11 members and a "show more" item; otherwise the members after them
    fun getMembersFilter(isBefore: Boolean, members: ArrayList<NormalFilter>): List<FilterItem> {
        // Example: with 15 members and isBefore true, the result is indices 0 to 10 plus the
        // show-more item, 12 items; with isBefore false it is indices 11 to 14. With 11 or fewer
        // members, the list is returned as given for either flag.
        if (members.count() > 11) {
            return if (isBefore) {
                val temp = members.filterIndexed { index, normalFilter ->
                    index in 0..10
                }.toMutableList<FilterItem>()
                temp.add(NormalFilter("-2", sShowMore))
                temp
            } else {
                members.filterIndexed { index, normalFilter ->
                    index in 11 until members.size
                }
            }
        } else {
            return members
        }
    }

    override fun onFilterWindowDismiss() {
        this.cancelFilter()
    }

    override fun onStarProject(projectId: String, favorite: Boolean) {
        val starSubscriber = StarProjectSubscriber(this, projectId, favorite, view)
        addDisposable(starSubscriber)
        module.starProject(projectId, favorite, starSubscriber)
    }

    // Refreshes only when the screen is shown again, type is 1 and the keyword changed; the filter
    // button is made visible in every case.
    override fun onHiddenChanged(hind: Boolean, keyword: String, needRefreshByCreate: Boolean) {
        this.view.showFilterVisible(true)
        if (!hind && keyword != this.filter.keyword && type == 1) {
            this.filter.keyword = keyword
            this.keyword = keyword
            this.onRefresh()
        }
    }

    // Returns false once it has handled the show-more item and true for any other item name.
    // Nothing is replaced if filterData has not loaded.
    override fun onClickShowMore(itemName: String, groupPosition: Int): Boolean {
        if (itemName==sShowMore) {
            if(filterData!=null) {
                val replaceItem: ArrayList<FilterItem> = ArrayList()
                replaceItem.addAll(filterData!! [groupPosition])
                // Drops the show-more item that getMembersFilter(true, ...) appended as the
                // group's last entry, then appends the rest of allMembers.
                replaceItem.removeLast()
                replaceItem.addAll(getMembersFilter(false, allMembers))
                view.replaceGroupData(groupPosition, replaceItem)
            }
            return false
        }
        return true
    }

    internal fun getFilter(): Array<FilterItem> {
        return filterItems
    }

    // Lets the list's subscribers reach the presenter's current view.
    internal fun currentView(): ProjectListContract.View {
        return view
    }

    // A slot that is missing or not a NormalFilter sends an empty id, so an unselected group adds
    // no condition; an empty source slot falls back to the type's default source.
    private fun filterToParams(page: Int) {
        // Runs before each list request. The page, the fixed limit of 20 and isGetCo are set here,
        // with isGetCo 1 only for type 3.
        filter.page = page
        filter.pageLimit = ProjectListPresenter.LIMIT
        this.filterItems.apply {
            filter.projectScope = (this.getOrNull(0) as? NormalFilter)?.id?:""
            filter.projectCategory = (this.getOrNull(1) as? NormalFilter)?.id?:""
            filter.projectStatus = (this.getOrNull(2) as? NormalFilter)?.id?:""
            filter.relationId = (this.getOrNull(3) as? NormalFilter)?.id?:""
            filter.updateTimeId = (this.getOrNull(4) as? NormalFilter)?.id?:""
            filter.orderId = (this.getOrNull(5) as? NormalFilter)?.id?:""
            filter.isGetCo = if (this@ProjectListPresenter.type == 3) 1 else 0
            filter.sourceId = (this.getOrNull(6) as? NormalFilter)?.id?.takeIf { it.isNotEmpty() }?:this@ProjectListPresenter.defaultFilter.sourceId
            filter.priority = (this.getOrNull(7) as? NormalFilter)?.id?:""
            filter.members = (this.getOrNull(8) as? NormalFilter)?.id?:""
        }
    }

    private var page = 1
    private val defaultFilter: CaseFilter
    private val filter: CaseFilter
    // Nine blank selections, one per header, so every slot maps to an empty id until the user
    // picks.
    private var filterItems: Array<FilterItem> = Array(9, {NormalFilter("","")})
    private var caseListResponse: ListResponse<ProjectBean>? = null
    internal var filterData: List<List<FilterItem>>? = null
    val headers = arrayOf("业务范围", "业务类型", "状态", "与我相关", "更新时间", "排序", "来源", "优先级", "人员")
    private var subscriber: DisposableSubscriber<ProjectFilterBean>? = null
    private var keyword = ""
    private val sShowMore = "展示更多"

    // defaultFilter holds the per-type baseline: page 1, limit 20, sourceId "2" for type 3 and
    // isFavorite 1 for type 2. filterToParams writes only to filter, the copy, so defaultFilter
    // stays the reference for the equality check and the source fallback.
    init {
        val caseFilter = CaseFilter()
        caseFilter.page = 1
        caseFilter.pageLimit = ProjectListPresenter.LIMIT
        caseFilter.sourceId = when (type) {
            1 -> ""
            2 -> ""
            3 -> "2"
            else -> ""
        }
        caseFilter.isFavorite = if (type==2) 1 else 0
        defaultFilter = caseFilter
        filter = defaultFilter.copy()
    }
}

var isFirst: Boolean = false

var followDatas: ArrayList<ProjectBean> = arrayListOf()

var createProjectFromDetails: ArrayList<ProjectBean> = arrayListOf()

/**
 * Written by GetFilterSubscriber and read by onClickShowMore to expand the members group.
 */
var allMembers = ArrayList<NormalFilter>()

/**
 * Keeps one bean per id, the last one seen: ids a, b, a give two beans, with the second a kept.
 * The result follows HashMap iteration order, not input order.
 */
fun duplicateRemoval(datas: ArrayList<ProjectBean>): ArrayList<ProjectBean> {
    val map = HashMap<String, ProjectBean>()
    for (bean in datas) {
        map[bean.id] = bean
    }

    val newDatas = ArrayList<ProjectBean>()
    for (key in map.values) {
        newDatas.add(key)
    }

    return newDatas
}
