/*
 * MVP contract for the tools screen. The presenter builds grouped ToolItem lists and pushes them
 * to the view, and forwards statistics uploads to the module, which reports a Boolean outcome
 * through a subscriber.
 */
package com.sysator.cicada.tools

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

interface ToolsContract {

    interface View : BaseView {
        /**
         * This is a push callback rather than a getter; the presenter passes a header group at
         * index 0 and a list group at index 1.
         */
        fun getItems(items: ArrayList<ArrayList<ToolItem>>)
    }

    interface Presenter : BasePresenter {
        fun requestUploadPageStatistics(functionType: Int)
    }

    interface Module : BaseModule {
        fun uploadPageStatistics(functionType: Int, subscriberAdapter: DisposableSubscriberAdapter<Boolean>)
    }
}
