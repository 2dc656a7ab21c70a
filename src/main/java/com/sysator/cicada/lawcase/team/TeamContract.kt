/*
 * Declares the MVP roles for the team list: the presenter asks the module for a project's teams,
 * the module delivers them to a DisposableSubscriber, and the view renders the list it receives.
 */
package com.sysator.cicada.lawcase.team

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

interface TeamContract {

    interface Module:BaseModule {
        fun getTeamList(projectId: String, subscriber: DisposableSubscriber<ArrayList<TeamBean>>)
    }

    interface View: BaseView {
        fun showTeamList(result: List<TeamBean>)
    }

    interface Presenter:BasePresenter {
        fun onGetGroupList()
    }
}
