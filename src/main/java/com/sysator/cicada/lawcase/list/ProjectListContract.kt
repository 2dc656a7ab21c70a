/*
 * Defines the MVP contract for the project list. The Presenter receives lifecycle, paging, search,
 * filter, star and guidance events from the fragment. The Module runs the matching requests and
 * reports back through RxJava DisposableSubscriber callbacks. The View receives list, status,
 * filter and guidance results, so events flow from View to Presenter to a Module subscriber and
 * back to a View method.
 */
package com.sysator.cicada.lawcase.list

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.BusinessCategory
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectFilterBean
import com.sysator.cicada.bean.ProjectVersionGuidanceBean
import com.sysator.cicada.lawcase.filter.CaseFilter
import io.reactivex.subscribers.DisposableSubscriber

interface ProjectListContract {
    interface Presenter : BasePresenter {
        fun onRefresh()
        /**
         * The fragment passes the current item count of its list adapter.
         */
        fun onLoadMore(count: Int)
        /**
         * The fragment passes immediately as true only while it is visible.
         */
        fun onSearch(key: String, sourceId: String, immediately: Boolean)
        /**
         * The fragment passes its stored search keyword and the global needRefreshByCreate flag
         * here.
         */
        fun onHiddenChanged(hind: Boolean, keyword: String, needRefreshByCreate: Boolean)
        fun onStarProject(projectId: String, favorite: Boolean)

        fun onGetFilter()
        fun onClickFilter(filter: Array<FilterItem>)
        /**
         * The Boolean is handed straight back to the filter popup's click listener.
         */
        fun onClickShowMore(itemName: String, groupPosition: Int): Boolean
        fun onFilterWindowDismiss()

        fun loadBusinessCategory()
        fun getModelPrompt()
        fun putModelPrompt(guidanceBean: ProjectVersionGuidanceBean)

        fun checkSpecialProject()
    }


    interface View : BaseView {

        fun showFABVisible(visible: Boolean)

        fun showCreateProjectBottomSheet(businessCategoryList: List<BusinessCategory>?)

        fun replaceGroupData(groupPosition: Int, groupData: List<FilterItem>)

        fun showFilterVisible(visible: Boolean)

        fun showFilter(data: List<List<FilterItem>>, selector: Array<FilterItem>, headers: Array<String>)


        fun showRefreshList(lawCases: List<ProjectBean>)

        fun showLoadMoreList(lawCases: List<ProjectBean>)

        fun showStarStatus(projectId: String, favorite: Boolean)

        fun showGuidance(t: ProjectVersionGuidanceBean?)

        fun showGuidancePutSuccess()

        fun showSpecialExist(t: ArrayList<ProjectBean>?)

        /**
         * status is one of the StatusWrapper codes registered by the fragment: -2 empty, -3
         * loading, -4 no project, -5 network error. force applies the code even when the list
         * already has rows.
         */
        fun showStatus(status: Int, force: Boolean)
    }

    interface Module : BaseModule {
        /**
         * Each Module call reports its result only through the subscriber it is given.
         */
        fun getLawCaseList(filter: CaseFilter, subscriber: DisposableSubscriber<ListResponse<ProjectBean>>)

        fun getFilter(subscriber: DisposableSubscriber<ProjectFilterBean>)

        fun starProject(projectId: String, favorite: Boolean, subscriber: DisposableSubscriber<Boolean>)

        fun loadBusinessCategory(subscriber: DisposableSubscriber<List<BusinessCategory>>)

        fun getModelPrompt(subscriber: DisposableSubscriber<ProjectVersionGuidanceBean>)

        fun setModelPrompt(guidanceBean: ProjectVersionGuidanceBean, subscriber: DisposableSubscriber<Boolean>)

        fun checkSpecialExeist(subscriber: DisposableSubscriberAdapter<ArrayList<ProjectBean>>)
    }
}
