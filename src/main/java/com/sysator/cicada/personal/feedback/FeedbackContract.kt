/*
 * Defines the feedback submit flow: the view calls Presenter.commit, the presenter calls
 * Module.commit with a subscriber, and the outcome returns to View.commitSuccess as a Boolean.
 */
package com.sysator.cicada.personal.feedback

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

interface FeedbackContract {

    interface Module : BaseModule {
        fun commit(type: Int, content: String, version: String, subscriber: DisposableSubscriber<Boolean>)
    }

    interface Presenter : BasePresenter {
        fun commit(type: Int, content: String, version: String)
    }

    interface View : BaseView {
        fun commitSuccess(success: Boolean)
    }
}
