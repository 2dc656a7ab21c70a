/*
 * Loads the teams of one fixed project as soon as the presenter is subscribed and hands each
 * received list to the view.
 */
package com.sysator.cicada.lawcase.team

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class TeamPresenter(view: TeamContract.View, model: TeamContract.Module, private val projectId: String) : BasePresenterImpl<TeamContract.View, TeamContract.Module>(view, model), TeamContract.Presenter {
    override fun subscribe() {
        onGetGroupList()
    }

    override fun onGetGroupList() {
        val subscriber = object : DisposableSubscriberAdapter<ArrayList<TeamBean>>(view) {
            override fun onNext(t: ArrayList<TeamBean>) {
                view.showTeamList(t)
            }
        }
        // Registering the subscriber before starting the request means the base presenter tracks
        // it from the first moment it can receive data.
        addDisposable(subscriber)
        module.getTeamList(projectId, subscriber)
    }
}
