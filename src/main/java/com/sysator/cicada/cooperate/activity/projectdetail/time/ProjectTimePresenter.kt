/*
 * Loads a project's time overview and its time records page by page, forwarding each result to the
 * view. It keeps the page number itself: a reload starts over at page 1, and loading more asks for
 * the page after the last one received. Each subscriber is registered with addDisposable.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.ProjectTimeListResponse
import com.sysator.cicada.cooperate.entity.ProjectTimeOverviewInfo

class ProjectTimePresenter(view: ProjectTimeContract.View, module: ProjectTimeContract.Module) :
        BasePresenterImpl<ProjectTimeContract.View, ProjectTimeContract.Module>(view, module),
        ProjectTimeContract.Presenter {

    private val pageSize = 20
    /**
     * 1-based number of the last page received, or of the page a reload has just asked for.
     */
    private var pageIndex = 1

    override fun loadTimeOverview(projectId: String?) {
        module.loadTimeOverview(projectId, object : DisposableSubscriberAdapter<ProjectTimeOverviewInfo>(getView()) {
            override fun onNext(t: ProjectTimeOverviewInfo?) {
                view.onOverviewDataLoaded(t)
            }
        }.also { addDisposable(it) })
    }

    override fun loadProjectTimeList(projectId: String?) {
        // Reset before the request, so after paging through pages 1 to 3 a reload counts from 1
        // again even if it fails.
        pageIndex = 1
        module.loadTimeList(projectId, pageIndex, pageSize, object : DisposableSubscriberAdapter<ProjectTimeListResponse>(getView()) {
            override fun onNext(t: ProjectTimeListResponse?) {
                view.onTimeListLoad(t)
            }
        }.also { addDisposable(it) })
    }

    override fun loadMoreTimeList(projectId: String?) {
        // The next page is requested, and the index goes up once it arrives. With pageSize 20, the
        // first call after a reload fetches page 2, items 21 to 40.
        val nextPage = pageIndex + 1
        module.loadTimeList(projectId, nextPage, pageSize, object : DisposableSubscriberAdapter<ProjectTimeListResponse>(getView()) {
            override fun onNext(t: ProjectTimeListResponse?) {
                // Advanced only on success, so a failed load leaves the index unchanged and the
                // next call asks for the same page again.
                pageIndex = nextPage
                view.onMoreTimeListLoad(t)
            }
        }.also { addDisposable(it) })
    }

    override fun subscribe() {
        // do nothing
    }

}
