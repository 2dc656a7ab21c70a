/*
 * Turns the screen's operation code into a reason category, asks the module for that category, and
 * hands the resulting list to the view.
 */
package com.sysator.cicada.tools.approval.reason

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import kotlin.Pair

class OperationReasonPresenter(
    view: OperationReasonContract.View,
    module: OperationReasonContract.Module,
    private val operation: Int
) : BasePresenterImpl<OperationReasonContract.View, OperationReasonContract.Module>(view, module),
    OperationReasonContract.Presenter {

    override fun subscribe() {
        val module = module
        // 按操作类型取对应的原因类别
        val status = when (operation) {
            2 -> 21
            3 -> 31
            4 -> 41
            5 -> 5
            else -> return
        }
        val o = object : DisposableSubscriberAdapter<ArrayList<Pair<String, String>>>(view) {
            override fun onNext(t: ArrayList<Pair<String, String>>) {
                view.showReasons(t)
            }
        }
        // The subscriber is registered before the request starts, so it is tracked from its first
        // emission.
        addDisposable(o)
        module.getReasons(status, o)
    }
}
