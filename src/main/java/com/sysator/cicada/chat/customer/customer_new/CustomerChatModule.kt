/*
 * Fetches a project's chat room history over HTTP and hands the resulting message list to a
 * subscriber supplied by the caller.
 */
package com.sysator.cicada.chat.customer.customer_new

import com.sysator.cicada.chat.chatbean.ChatService
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory

import io.reactivex.subscribers.DisposableSubscriber

class CustomerChatModule:CustomerChatContact.Module {

    /**
     * Created on first use, so no service is built until history is first requested.
     */
    private val service by lazy {
        ServiceFactory.create(ChatService::class.java)
    }

    override fun getRoomHistoryMsg(project_id: String, subscriber: DisposableSubscriber<ArrayList<NewImMessage>>) {
        // The request body is a map holding only project_id, and failed requests are re-subscribed
        // as RetryFilterFun decides.
        service.getRoomHistoryMsgNew(hashMapOf("project_id" to project_id))
            .retryWhen(RetryFilterFun())
            .map (HttpBodyFun())
            .compose( SchedulersTransformer())
            .subscribe(subscriber)
    }
}
