/*
 * Declares the MVP contract for the visitor screen: the view shows client and booking results, the
 * presenter takes user actions, and the module runs requests that report back to an RxJava
 * DisposableSubscriber.
 */
package com.sysator.cicada.login.visitor

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import io.reactivex.subscribers.DisposableSubscriber

interface VisitorContract {

    interface View : BaseView {
        fun showUserClientChanged(isVisitor: Boolean)

        fun showBookStatus(status: Int)
    }

    interface Presenter : BasePresenter {
        fun onCheckUserClient()

        fun onBook()

        fun refresh()
    }

    interface Module : BaseModule {
        fun checkUserClient(subscriber: DisposableSubscriber<Client>)

        fun book(subscriber: DisposableSubscriber<Boolean>)

        fun refresh(subscriber: DisposableSubscriber<Boolean>)
    }
}
