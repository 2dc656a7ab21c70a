/*
 * Defines the project-time screen's three roles: the view receives the overview, the first page of
 * records and each further page; the presenter takes only a project id; the module takes an
 * explicit page index and size.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.ProjectTimeListResponse
import com.sysator.cicada.cooperate.entity.ProjectTimeOverviewInfo

interface ProjectTimeContract {

    interface View : BaseView {

        fun onOverviewDataLoaded(t: ProjectTimeOverviewInfo?)

        fun onTimeListLoad(t: ProjectTimeListResponse?)

        fun onMoreTimeListLoad(t: ProjectTimeListResponse?)

    }

    interface Presenter : BasePresenter {

        fun loadTimeOverview(projectId: String?)

        fun loadProjectTimeList(projectId: String?)

        fun loadMoreTimeList(projectId: String?)

    }

    interface Module : BaseModule {

        fun loadTimeOverview(projectId: String?, subscriber: DisposableSubscriberAdapter<ProjectTimeOverviewInfo>)

        /**
         * The page position is passed in on every call, so the caller, not the module, tracks
         * which page comes next.
         */
        fun loadTimeList(projectId: String?, pageIndex: Int, pageSize: Int, subscriber: DisposableSubscriberAdapter<ProjectTimeListResponse>)

    }

}
