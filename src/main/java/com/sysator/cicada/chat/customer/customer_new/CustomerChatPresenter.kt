/*
 * Loads a project's chat room history as soon as the presenter is subscribed and passes the
 * messages to the view.
 */
package com.sysator.cicada.chat.customer.customer_new

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

/**
 * projectId is fixed at construction, so every reload asks for the same project.
 */
class CustomerChatPresenter(view: CustomerChatContact.View,
                            module: CustomerChatContact.Module,
                            val projectId: String ): BasePresenterImpl<CustomerChatContact.View, CustomerChatContact.Module>(view, module),CustomerChatContact.Presenter {
    override fun subscribe() {
        getRoomHistoryMsg()
    }

    override fun getRoomHistoryMsg() {
        // Only onNext is overridden here, so every other callback comes from
        // DisposableSubscriberAdapter, which also receives the view.
        module.getRoomHistoryMsg(projectId,object: DisposableSubscriberAdapter<ArrayList<NewImMessage>>(view){
            override fun onNext(t: ArrayList<NewImMessage>) {
                view.getRoomHistoryMsg(t)
            }
        })
    }
}
