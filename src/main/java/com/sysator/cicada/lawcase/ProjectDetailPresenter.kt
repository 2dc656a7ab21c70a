/*
 * Connects the project-detail view to its module. Each request builds a subscriber bound to the
 * view, registers it with addDisposable and then starts the module call. Results update the shared
 * Permissions state and the view.
 */
package com.sysator.cicada.lawcase

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.ProjectDetailBean

/**
 * 处理View层交互，业务逻辑等工作
 */
class ProjectDetailPresenter(view: IProjectDetailView, module: IProjectDetailModule) :
        BasePresenterImpl<IProjectDetailView, IProjectDetailModule>(view, module), IProjectDetailPresenter {
    override fun subscribe() {
    }


    override fun requestProjectDetail(barristerId: String) {
        val subscriber = object : DisposableSubscriberAdapter<ProjectDetailBean>(view) {
            override fun onNext(lawsuitDetailBean: ProjectDetailBean) {
                // Before display, the requested id becomes the current Permissions project with
                // the bean's status recorded, and it also overwrites the bean's own id.
                Permissions.projectId = barristerId
                Permissions.setStatus(barristerId, lawsuitDetailBean.status)
                lawsuitDetailBean.id = barristerId
                view.showProjectDetail(lawsuitDetailBean)
            }
        }
        addDisposable(subscriber)
        module.getProjectDetail(barristerId, subscriber)
    }

    override fun onStarProject(projectId: String, favorite: Boolean) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                // The emitted Boolean is ignored; the view receives the requested favorite value
                // once the call emits.
                view.showStarStatus(favorite)
            }

        }
        addDisposable(subscriber)
        module.starProject(projectId, favorite, subscriber)
    }
}
