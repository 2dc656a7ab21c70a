/*
 * Defines the label feature's MVP contract: the module fetches label strings into a subscriber,
 * the presenter triggers that fetch, and the view receives the resulting list.
 */
package com.sysator.cicada.tools.contact.label

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

interface LabelContact {
    interface View : BaseView {
        fun showLabelList(list: MutableList<String>)
    }

    interface Module : BaseModule {
        fun getLabels(subscriber: DisposableSubscriber<MutableList<String>>)
    }

    interface Presenter : BasePresenter {
        fun onGetLabels()
    }
}
