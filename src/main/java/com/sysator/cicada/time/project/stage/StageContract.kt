/*
 * Declares the view, presenter and module roles for loading a project's stage list. The presenter
 * passes a project id and a subscriber to the module's getStageList, and the subscriber hands each
 * loaded list to the view's showStageList.
 */
package com.sysator.cicada.time.project.stage

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.cooperate.entity.AdapterSimpleTaskResponse

import io.reactivex.subscribers.DisposableSubscriber

interface StageContract {
    interface View : BaseView {
        fun showStageList(caseStageBeanList: ArrayList<AdapterSimpleTaskResponse>)
        fun showStatusIf(status: Int,force:Boolean)
    }

    interface Presenter : BasePresenter {
        fun onRefresh()
    }

    interface Module : BaseModule {
        fun getStageList(projectId:String,subscriber: DisposableSubscriber<ArrayList<AdapterSimpleTaskResponse>>)
    }
}
