/*
 * Declares the MVP contract for the project tab: the view calls the Presenter, the Presenter asks
 * the Model, and the Model sends results to DisposableSubscriberAdapter callbacks. The View then
 * gets filters, groups with projects, new-group results and project scopes.
 */
package com.sysator.cicada.cooperate.activity.projecttab

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectCreateBean
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.cooperate.entity.ProjectGroupInfo
import com.sysator.cicada.http.ApiResponse

interface ProjectTabContract {

    interface Presenter : BasePresenter {
        fun loadFilterItem(filter: ProjectFilter?)

        fun addNewGroup(name: String)
    }

    interface Model : BaseModule {

        /**
         * The Model may send a null project list, but View.onCustomGroupLoaded takes a non-null
         * one, so the caller in between must supply one.
         */
        fun fetchCustomGroup(
            searchVal: String?,
            subscriber: DisposableSubscriberAdapter<@JvmSuppressWildcards Triple<ArrayList<ProjectGroupInfo>, Boolean, ArrayList<ProjectBean>?>>
        )

        fun loadProjectFilterItem(
            filter: ProjectFilter?,
            subscriber: DisposableSubscriberAdapter<@JvmSuppressWildcards ArrayList<ArrayList<SelectedNormalFilter>>>
        )

        fun addNewGroup(
            name: String,
            subscriber: DisposableSubscriberAdapter<@JvmSuppressWildcards ApiResponse<String>>
        )
    }

    interface View : BaseView {
        fun onFilterLoaded(filterItem: ArrayList<ArrayList<SelectedNormalFilter>>)

        /**
         * fromRefresh tells the view whether this load came from a refresh.
         */
        fun onCustomGroupLoaded(
            groupList: Triple<ArrayList<ProjectGroupInfo>, Boolean,
                    ArrayList<ProjectBean>>,
            fromRefresh: Boolean
        )

        /**
         * groupId is nullable even on success, so the view must handle a missing id.
         */
        fun onGroupAddSuccess(groupId: String?, name: String)

        fun onProjectScopeLoaded(scopeList: ArrayList<ProjectCreateBean>?)
    }

}
