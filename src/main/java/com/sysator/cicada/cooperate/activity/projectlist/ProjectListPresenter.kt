/*
 * Drives the project list view: each call builds a subscriber bound to the view, registers it with
 * addDisposable, then hands it to the module, which reports results back through view callbacks.
 * Paging state lives in the caller's ProjectFilter. loadProject resets it to page 1 so the list is
 * replaced, onLoadMore moves to the next page so results are appended, and a failed page load
 * rolls the page back. subscribe and unSubscribe do nothing.
 */
package com.sysator.cicada.cooperate.activity.projectlist

import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.GroupStatisticsResponse
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.cooperate.entity.RecordListResponse
import com.sysator.cicada.cooperate.net.ProjectRecordBean
import com.sysator.cicada.http.ApiResponse

class ProjectListPresenter(view: ProjectListContract.View, module: ProjectListContract.Module) :
    BasePresenterImpl<ProjectListContract.View, ProjectListContract.Module>(view, module),
    ProjectListContract.Presenter {

    override fun subscribe() {

    }

    override fun unSubscribe() {

    }

    override fun loadProject(filter: ProjectFilter, projectStatus: Int?) {
        // A status of null or 0 clears the status filter; for example, 3 sets projectStatus to 3
        // and 0 sets it to null.
        if (projectStatus == null || projectStatus == 0) {
            filter.projectStatus = null
        } else {
            filter.projectStatus = projectStatus
        }
        // Resetting to page 1 makes onNext call refreshData instead of addMoreData.
        filter.current = 1
        loadProjectInternal(filter)
    }

    override fun onLoadMore(filter: ProjectFilter, projectStatus: Int?) {
        if (projectStatus == null || projectStatus == 0) {
            filter.projectStatus = null
        } else {
            filter.projectStatus = projectStatus
        }
        // The page moves forward before the request is made, and onError undoes it on failure; for
        // example, current 2 becomes 3, and a failure sets it back to 2.
        filter.current += 1
        loadProjectInternal(filter)
    }

    override fun linkProject(
        groupId: String?,
        add: ArrayList<String>,
        delete: ArrayList<String>
    ) {
        val module = getModule()
        // With a null groupId nothing is sent and the view gets no callback.
        groupId?.let {
            val element = object : DisposableSubscriberAdapter<ApiResponse<Any>>(getView()) {
                override fun onNext(t: ApiResponse<Any>?) {
                    // A null response or any non-zero code is shown as a generic error with code
                    // -1.
                    if (t?.code == 0) {
                        view.linkSuccess()
                    } else {
                        view.showError(HttpResultException(-1, "网络连接错误"))
                    }
                }
            }
            addDisposable(element)
            module.linkProject(groupId = it, add, delete, element)
        }
    }


    private fun loadProjectInternal(filter: ProjectFilter) {
        val module = getModule()
        val element = object :
            DisposableSubscriberAdapter<RecordListResponse>(getView(), false) {
            // The page is taken when the request is made, so a page change made in the
            // meantime does not decide the branch.
            private val page = filter.current

            override fun onNext(t: RecordListResponse) {
                //页数从1开始
                if (page == 1) {
                    view.refreshData(t)
                } else {
                    view.addMoreData(t)
                }
            }

            override fun onError(t: Throwable) {
                // The page is rolled back only if it is past the first and the filter still points
                // at it. For example, if page 3 fails while current is still 3, current becomes 2.
                // If a refresh has already set current to 1, it stays at 1.
                if (page > 1 && filter.current == page) {
                    filter.current = page - 1
                }
                // The rollback happens first, then the base adapter's error handling runs.
                super.onError(t)
            }

        }
        addDisposable(element)
        module.loadProject(filter, element)
    }

    override fun loadSimpleProject(groupId: String) {
        val module = getModule()
        val element = object :
            DisposableSubscriberAdapter<ArrayList<ProjectRecordBean>>(getView()) {
            // The linked project list goes straight to the view without paging.
            override fun onNext(t: ArrayList<ProjectRecordBean>) {
                view.onSimpleProjectLoaded(t)
            }

        }
        addDisposable(element)
        module.loadSimpleProject(groupId, element)
    }

    override fun loadGroupStatistics(groupId: String?) {
        val module = getModule()
        val element = object : DisposableSubscriberAdapter<GroupStatisticsResponse>(view, false) {
            override fun onNext(t: GroupStatisticsResponse) {
                view.showGroupStatistics(t)
            }
        }
        addDisposable(element)
        // groupId may be null; it is passed on unchecked, unlike in linkProject.
        module.loadGroupStatistics(groupId, element)
    }

}
