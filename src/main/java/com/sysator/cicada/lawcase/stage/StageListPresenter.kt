/*
 * Drives the stage list for one project. subscribe joins the IM room for projectId and then loads
 * the list, and unSubscribe runs the base teardown and then leaves that room. Each action builds a
 * DisposableSubscriberAdapter bound to the view and registers it with addDisposable before handing
 * it to the module, which passes the result to one View method.
 */
package com.sysator.cicada.lawcase.stage

import com.sysator.cicada.CicadaApp
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.CaseStageBean
import com.sysator.cicada.im_websocket.IMHelper

class StageListPresenter(view: StageContract.View, module: StageContract.Module,val projectId:String) : BasePresenterImpl<StageContract.View,StageContract.Module>(view,module),StageContract.Presenter{

    override fun subscribe() {
        addRoom()
        onRefresh()
    }

    override fun onRefresh() {
        val subscriber = object :DisposableSubscriberAdapter<List<CaseStageBean>>(view){
                    override fun onNext(caseStageBeanList: List<CaseStageBean>) {
                        view.showStageList(caseStageBeanList)
                    }
                }
        addDisposable(subscriber)
        module.getStageList(projectId, subscriber)
    }

    override fun onChangeStageListOrder(list: List<CaseStageBean>) {
        val subscriber = object :DisposableSubscriberAdapter<Boolean>(view){
            override fun onNext(result: Boolean) {
                view.showSortStageList(result)
            }
        }
        addDisposable(subscriber)
        module.changeStageListOrder(projectId,list,subscriber)
    }

    override fun onAddNewCaseStage(stageName: String) {
        val subscriber = object :DisposableSubscriberAdapter<String>(view){
            override fun onNext(stageId: String) {
                // The server returns only the new id, so the stage is built locally; adding
                // "Trial" gives that id, name "Trial", total 0 and complete 0.
                view.addNewStageOnComplete(CaseStageBean().apply {
                    this.id = stageId
                    this.name = stageName
                    this.total = 0
                    this.complete = 0
                })
            }
        }
        addDisposable(subscriber)
        module.addNewCaseStage(projectId,stageName,subscriber)
    }

    override fun unSubscribe() {
        // Base teardown runs first, then the room joined in subscribe is left.
        super.unSubscribe()
        exitRoom()
    }

    private fun addRoom(){
        IMHelper.getInstance().addRoom(CicadaApp.getMyApplicationContext(),projectId)
    }

    private fun exitRoom(){
        IMHelper.getInstance().exitRoom(projectId)
    }

}
