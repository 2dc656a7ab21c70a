/*
 * Declares requests to enter and leave a case's chat room, each delivering its result to a
 * caller-supplied subscriber.
 */
package com.sysator.cicada.im_websocket.service

import com.sysator.cicada.bean.JoinChatRoomBean

import io.reactivex.subscribers.DisposableSubscriber

/**
 * 加入或离开聊天室
 */
interface ChatMessageContract {

    fun joinChatRoom(caseId: String?, subscriber: DisposableSubscriber<JoinChatRoomBean>?)

    fun exitChatRoom(caseId: String?, subscriber: DisposableSubscriber<JoinChatRoomBean>?)

}
