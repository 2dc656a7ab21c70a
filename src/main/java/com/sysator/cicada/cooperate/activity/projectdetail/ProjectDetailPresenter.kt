/*
 * Connects the project detail screen to its data module. Each request method builds a one-off
 * subscriber bound to the view, registers it with addDisposable, then passes it with the project
 * id to the matching module call. The subscriber's onNext then forwards the result to a view
 * callback. No state is kept between requests, but a successful pre-create submit triggers a fresh
 * detail fetch. Failed detail or access fetches, and unSubscribe, all call view.clearCachedAccess.
 */
package com.sysator.cicada.cooperate.activity.projectdetail

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ProjectDetailInfo

class ProjectDetailPresenter(view: ProjectDetailContract.View, module: ProjectDetailContract.Module) :
        BasePresenterImpl<ProjectDetailContract.View, ProjectDetailContract.Module>(view, module)
        , ProjectDetailContract.Presenter {
    override fun subscribe() {

    }

    override fun loadProjectModule(projectId: String) {
        val disposable = object : DisposableSubscriberAdapter<ArrayList<Int>>(view) {
            override fun onNext(t: ArrayList<Int>) {
                view.onProjectModuleLoad(t)
            }
        }
        // Registering before the module call means the subscriber is already tracked even if the
        // module emits at once.
        addDisposable(disposable)
        module.loadProjectModule(projectId, disposable)
    }

    override fun fetchProjectDetail(projectId: String) {
        val disposable = object : DisposableSubscriberAdapter<ProjectDetailInfo>(view) {
            // A null payload is skipped, so the view only ever receives a non-null detail.
            override fun onNext(t: ProjectDetailInfo?) {
                t?.let {
                    view.onProjectDetailLoaded(it)
                }
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                // Runs after the base adapter's own error handling, so any detail fetch failure
                // also drops the view's cached access.
                view.clearCachedAccess()
            }
        }
        addDisposable(disposable)
        module.fetchProjectDetail(projectId, disposable)
    }

    override fun getUserProjectAccess(projectId: String, refreshDetail: Boolean) {
        val disposable = object : DisposableSubscriberAdapter<ArrayList<String>>(view) {
            override fun onNext(t: ArrayList<String>?) {
                t?.let {
                    // refreshDetail is captured by the closure and handed back unchanged alongside
                    // the access list.
                    view.onUserProjectAccessLoaded(t, refreshDetail)
                }
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                view.clearCachedAccess()
            }
        }
        addDisposable(disposable)
        module.fetchUserProjectAccess(projectId, disposable)
    }

    override fun deleteProject(projectId: String) {
        val disposable = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                t?.let {
                    view.onDeleteSuccess()
                }
            }
        }
        addDisposable(disposable)
        module.deletePrecreateProject(projectId, disposable)
    }

    override fun submitPreCreateProject(projectId: String) {
        val disposable = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                t?.let {
                    // Success leads to a full detail reload, which ends in onProjectDetailLoaded
                    // or, on failure, clearCachedAccess.
                    fetchProjectDetail(projectId)
                }
            }
        }
        addDisposable(disposable)
        module.submitPrePreateProject(projectId, null, disposable)
    }

    override fun changeProjectStarStatus(projectId: String) {
        val disposable = object : DisposableSubscriberAdapter<EmptyApiResponse>(view) {
            override fun onNext(t: EmptyApiResponse?) {
                // Unlike the other handlers, the payload is not checked for null, so the star
                // status flips on any emitted item.
                view.reverseProjectStarStatus()
            }
        }
        addDisposable(disposable)
        module.changeProjectStarStatus(projectId, disposable)
    }

    override fun unSubscribe() {
        super.unSubscribe()
        view.clearCachedAccess()
    }
}
