/*
 * Connects the time edit view to its module and fixes the source flags and record id at
 * construction, so every addTime call and the initial load use them. Results reach the view only
 * through onNext, and all other subscriber callbacks are left to DisposableSubscriberAdapter.
 */
package com.sysator.cicada.time.edit

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.time.details.TimeDetailsBean

class TimeEditPresenter(view: TimeEditContract.View, module: TimeEditContract.Module, val fromTask: Boolean, val fromSave: Boolean, val isEditTime: Boolean, val timeId: String) : BasePresenterImpl<TimeEditContract.View, TimeEditContract.Module>(view, module), TimeEditContract.Presenter {

    override fun subscribe() {
        // Details are loaded only in edit mode, which is the only case that uses timeId.
        if (isEditTime) {
            getTimeDetails()
        }
    }

    /**
     * 添加时间,搜集参数调用接口
     */
    override fun addTime(timeDetails: TimeDetailsBean) {
        module.addTime(timeDetails, fromTask, fromSave, isEditTime, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.responseTime()
            }
        })
    }

    /**
     * 获取时间详情
     */
    private fun getTimeDetails() {
        module.getTimeDetail(timeId, object : DisposableSubscriberAdapter<TimeDetailsBean>(view) {
            override fun onNext(t: TimeDetailsBean) {
                view.getTimeDitail(t)
            }
        })
    }
}
