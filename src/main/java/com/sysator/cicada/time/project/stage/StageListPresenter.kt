/*
 * Loads a project's stage list when the presenter is subscribed and again on each refresh, passing
 * every list received to the view.
 */
package com.sysator.cicada.time.project.stage

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.AdapterSimpleTaskResponse

class StageListPresenter(view: StageContract.View, module: StageContract.Module, val projectId:String)
    : BasePresenterImpl<StageContract.View, StageContract.Module>(view, module)
    ,StageContract.Presenter{

    override fun subscribe() {
        onRefresh()
    }


    override fun onRefresh() {
        // The also block runs while the argument is evaluated, so the subscriber is registered
        // with addDisposable before getStageList starts the request. Only onNext is overridden,
        // and the adapter gets the view and false.
        module.getStageList(projectId,object :DisposableSubscriberAdapter<ArrayList<AdapterSimpleTaskResponse>>(view,false){
            override fun onNext(caseStageBeanList: ArrayList<AdapterSimpleTaskResponse>) {
                view.showStageList(caseStageBeanList)
            }
        }.also {
            addDisposable(it)
        })
    }
}
