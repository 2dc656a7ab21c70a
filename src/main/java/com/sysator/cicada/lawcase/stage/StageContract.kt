/*
 * Defines the MVP contract for the case stage list. The Presenter takes user actions, the Module
 * runs the requests and reports to a DisposableSubscriber supplied by the caller, and the View
 * shows what the presenter passes back. Each Module call takes the project id explicitly, because
 * the module holds no project state.
 */
package com.sysator.cicada.lawcase.stage

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.CaseStageBean

import io.reactivex.subscribers.DisposableSubscriber

interface StageContract {

    interface View : BaseView {

        fun showStageList(caseStageBeanList: List<CaseStageBean>)

        fun showSortStageList(result: Boolean)

        fun addNewStageOnComplete(stageBean: CaseStageBean)

        fun showStatusIf(status: Int, force: Boolean)
    }

    interface Module : BaseModule {

        fun addRoom(projectId: String, subscriber: DisposableSubscriber<Boolean>)

        fun getStageList(projectId:String,subscriber: DisposableSubscriber<List<CaseStageBean>>)

        fun changeStageListOrder(projectId:String,list: List<CaseStageBean>,subscriber: DisposableSubscriber<Boolean>)

        /**
         * Emits only the id of the created stage as a String; the caller builds the rest of the
         * stage itself.
         */
        fun addNewCaseStage(projectId:String,stageName: String,subscriber: DisposableSubscriber<String>)
    }

    interface Presenter : BasePresenter {

        fun onRefresh()

        fun onChangeStageListOrder(list: List<CaseStageBean>)

        fun onAddNewCaseStage(stageName: String)

    }

}
