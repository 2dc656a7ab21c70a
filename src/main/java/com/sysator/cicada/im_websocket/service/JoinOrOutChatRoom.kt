/*
 * Implements the chat-room contract over WebSocketService. Each call posts a map body, retries
 * through RetryFilterFun, unwraps the response with HttpBodyFun, applies SchedulersTransformer and
 * hands the stream to the given subscriber.
 */
package com.sysator.cicada.im_websocket.service

import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.JoinChatRoomBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory

import io.reactivex.subscribers.DisposableSubscriber

class JoinOrOutChatRoom : ChatMessageContract {
    private val service: WebSocketService = ServiceFactory.create(WebSocketService::class.java)

    override fun joinChatRoom(caseId: String?, subscriber: DisposableSubscriber<JoinChatRoomBean>?) {
        // The body sends case_id and the fixed client_type "3"; a null caseId is stored in the map
        // as a null value.
        service.joinChatRoom(hashMapOf<String, Any?>("case_id" to caseId, "client_type" to "3"))
                .retryWhen((RetryFilterFun()))
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun exitChatRoom(caseId: String?, subscriber: DisposableSubscriber<JoinChatRoomBean>?) {
        // Leaving also sends user_ids as a one-element array holding the current session's userId.
        service.exitChatRoom(hashMapOf<String, Any?>("case_id" to caseId, "client_type" to "3","user_ids" to arrayOf(SessionProvider.get().userId)))
                .retryWhen((RetryFilterFun()))
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
