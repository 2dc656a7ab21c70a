/*
 * Declares the three MVP roles for the project detail screen. Presenter methods take a project id
 * and start the work, Module methods perform each request and report through the
 * DisposableSubscriberAdapter passed in, and View methods receive the results.
 * getUserProjectAccess carries a refreshDetail flag, and onUserProjectAccessLoaded takes one of
 * the same name.
 */
package com.sysator.cicada.cooperate.activity.projectdetail

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ProjectDetailInfo

interface ProjectDetailContract {
    interface Module : BaseModule {
        fun loadProjectModule(projectId: String, subscriber: DisposableSubscriberAdapter<ArrayList<Int>>)
        fun fetchProjectDetail(projectId: String, subscriber: DisposableSubscriberAdapter<ProjectDetailInfo>)
        fun deletePrecreateProject(projectId: String, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)
        /**
         * pairs defaults to null but comes before subscriber, so callers that omit it must pass
         * subscriber as a named argument.
         */
        fun submitPrePreateProject(projectId: String, pairs: List<Pair<String, Any?>>? = null, subscriber: DisposableSubscriberAdapter<EmptyApiResponse>)
        fun fetchUserProjectAccess(projectId: String, subscriber: DisposableSubscriberAdapter<ArrayList<String>>)
        fun changeProjectStarStatus(projectId: String, apply: DisposableSubscriberAdapter<EmptyApiResponse>)
    }

    interface View : BaseView {
        /**
         * modules may be null; the activity then builds no tabs.
         */
        fun onProjectModuleLoad(modules: ArrayList<Int>?)
        fun onProjectDetailLoaded(projectDetailInfo: ProjectDetailInfo)
        fun onDeleteSuccess()
        fun onUserProjectAccessLoaded(access: ArrayList<String>, refreshDetail: Boolean)
        fun clearCachedAccess()
        fun reverseProjectStarStatus()
    }

    interface Presenter : BasePresenter {
        fun loadProjectModule(projectId: String)
        fun fetchProjectDetail(projectId: String)
        fun deleteProject(projectId: String)
        fun submitPreCreateProject(projectId: String)
        fun getUserProjectAccess(projectId: String, refreshDetail: Boolean)
        fun changeProjectStarStatus(projectId: String)
    }
}
