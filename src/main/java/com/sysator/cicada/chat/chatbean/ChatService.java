/*
 * Retrofit endpoints for chat rooms. Each returns a Flowable of the raw Response, so callers can
 * read status codes. Paths that start with "/" resolve from the server root and ignore any path in
 * the base URL; the others are appended to it.
 */
package com.sysator.cicada.chat.chatbean;

import com.sysator.cicada.bean.CheckIsCoworkerBean;
import com.sysator.cicada.chat.customer.customer_new.NewImMessage;
import com.sysator.cicada.chat.readstate.reads.ReadBean;
import com.sysator.cicada.http.NobodyConverterFactory;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ChatService {
    /**
     * 加入聊天室
     */
    @POST("messages/contact/join")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> joinRoom(@Body HashMap<String, Object> params);

    /**
     * 发送消息
     */
    @POST("messages/contact/talk")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> sendRoomMsg(@Body HashMap<String, Object> body);

    /**
     * 获取历史消息
     */
    @POST("messages/contact/history")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> getRoomHistoryMsg(@Body HashMap<String, Object> params);

    /**
     * 获取历史消息new
     */
    @POST("/messages/project/history")
    Flowable<Response<ArrayList<NewImMessage>>> getRoomHistoryMsgNew(@Body HashMap<String, Object> params);

    /**
     * 项目协作者校验
     */
    @GET("/case/iscoworker")
    Flowable<Response<CheckIsCoworkerBean>> checkIsCoworker(@Query("project_id") String project_id);

    /**
     * Reads per-user status records for one message, sent as the message_id query parameter.
     */
    @GET("messages/user/status")
    Flowable<Response<ArrayList<ReadBean>>> getAllReadStatus(@Query("message_id") String messageId);
}
