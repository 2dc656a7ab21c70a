/*
 * Retrofit interface for joining and leaving a chat room. Both endpoints POST a map as the request
 * body and emit the full Retrofit Response, so callers unwrap the JoinChatRoomBean themselves.
 */
package com.sysator.cicada.im_websocket.service

import com.sysator.cicada.bean.JoinChatRoomBean

import io.reactivex.Flowable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface WebSocketService {


    /**
     * 加入聊天室
     */
    @POST("messages/contact/join")
    fun joinChatRoom(@Body body: HashMap<String, Any?>): Flowable<Response<JoinChatRoomBean>>

    /**
     * 离开聊天室
     */
    @POST("messages/contact/exit_chatroom")
    fun exitChatRoom(@Body body: HashMap<String, Any?>): Flowable<Response<JoinChatRoomBean>>

}
