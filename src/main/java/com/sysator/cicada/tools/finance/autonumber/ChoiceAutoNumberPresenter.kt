/*
 * Loads the case-number list when the presenter is subscribed and hands each received list to the
 * view.
 */
package com.sysator.cicada.tools.finance.autonumber

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.approval.create.CaseNumberInfo

import java.util.ArrayList

class ChoiceAutoNumberPresenter(view: ChoiceAutoNumberContract.View, module: ChoiceAutoNumberContract.Module, private val categoryId: String, private val lawFirmId: String)
    : BasePresenterImpl<ChoiceAutoNumberContract.View, ChoiceAutoNumberContract.Module>(view, module), ChoiceAutoNumberContract.Presenter {
    /**
     * Uses the ids given to the constructor.
     */
    override fun subscribe() {
        getAutoNumberList(categoryId, lawFirmId)
    }


    //获取自动办案字列表
    override fun getAutoNumberList(categoryId: String, lawFirmId: String) {
        // The adapter subscriber is given the view, so it handles every outcome other than onNext.
        module.requestAutoNumberList(categoryId, lawFirmId, object: DisposableSubscriberAdapter<ArrayList<CaseNumberInfo>>(view){
            override fun onNext(t: ArrayList<CaseNumberInfo>) {
                view.responseAutoNumberList(t)
            }

        })
    }

}
