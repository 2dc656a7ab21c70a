/*
 * Passes the project tab's requests to the model and turns each result into a view callback. Null
 * results are replaced or skipped before they reach the view. A failed group fetch still calls the
 * view with empty lists. Creating a group succeeds only when the response code is 0.
 */
package com.sysator.cicada.cooperate.activity.projecttab

import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectCreateBean
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.cooperate.entity.ProjectGroupInfo
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.http.ApiResponse

class ProjectTabPresenter(view: ProjectTabContract.View, module: ProjectTabContract.Model) :
    BasePresenterImpl<ProjectTabContract.View, ProjectTabContract.Model>(view, module),
    ProjectTabContract.Presenter {


    override fun subscribe() {

    }

    override fun unSubscribe() {
    }

    /**
     * 获取自定义分组列表
     */
    fun fetchCustomGroup(fromRefresh: Boolean, searchVal: String? = null) {
        module.fetchCustomGroup(searchVal, object : DisposableSubscriberAdapter<Triple<ArrayList<ProjectGroupInfo>, Boolean, ArrayList<ProjectBean>?>>(view, false) {
            override fun onNext(t: Triple<ArrayList<ProjectGroupInfo>, Boolean, ArrayList<ProjectBean>?>) {
                // A missing project list becomes an empty list, so the view always gets non-null
                // lists.
                view.onCustomGroupLoaded(Triple(t.first, t.second, t.third ?: arrayListOf()), fromRefresh)
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                // After the base error handling, the view gets empty lists and no flag, so it
                // hears back on failure too.
                view.onCustomGroupLoaded(Triple(arrayListOf(), false, arrayListOf()), fromRefresh)
            }
        })
    }

    fun fetchActiveScope() {
        ProjectTypeRepo.loadProjectTypeList(object : DisposableSubscriberAdapter<ArrayList<ProjectCreateBean>>(view) {
            override fun onNext(t: ArrayList<ProjectCreateBean>?) {
                // Passes the type list on unchanged, which may be null.
                view.onProjectScopeLoaded(t)
            }
        })
    }

    override fun loadFilterItem(filter: ProjectFilter?) {
        val o = object : DisposableSubscriberAdapter<ArrayList<ArrayList<SelectedNormalFilter>>>(view, false) {
            override fun onNext(t: ArrayList<ArrayList<SelectedNormalFilter>>?) {
                // A null result is dropped without any view call.
                t?.let { view.onFilterLoaded(it) }
            }
        }
        // Registers the subscriber with the base presenter's disposables before the model starts
        // loading.
        addDisposable(o)
        module.loadProjectFilterItem(filter, o)
    }

    override fun addNewGroup(name: String) {
        module.addNewGroup(name, object : DisposableSubscriberAdapter<ApiResponse<String>>(view) {
            override fun onNext(t: ApiResponse<String>?) {
                // Code 0 counts as success and gives the returned id data plus the requested name.
                // Any other code, or a null response, shows an error with code -1 and a fallback
                // message when those are missing.
                if (t?.code == 0) {
                    view.onGroupAddSuccess(t.data, name)
                } else {
                    this@ProjectTabPresenter.view.showError(HttpResultException(t?.code ?: -1, t?.message ?: "网络连接错误"))
                }
            }
        })
    }
}
