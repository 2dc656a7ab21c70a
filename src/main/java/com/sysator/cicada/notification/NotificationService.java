/*
 * Declares Retrofit endpoints for the notification list, marking messages read, changing status,
 * deleting messages and uploading page statistics. Each returns a Flowable of the raw Response.
 */
package com.sysator.cicada.notification;

import com.sysator.cicada.bean.MessageResponse;
import com.sysator.cicada.bean.MessageStatusBean;
import com.sysator.cicada.http.NobodyConverterFactory;

import io.reactivex.Flowable;

import java.util.HashMap;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * getMessageList pages by pageIndex and pageSize and filters by type, readStatus and client, all
 * sent as integer query parameters. The write calls send a bean or a free-form map as the request
 * body, or no body for mark-all, and expect an empty body back via NoBodyEntity.
 */
public interface NotificationService {

    // 获取 消息
    @GET("/messages")
    Flowable<Response<MessageResponse>> getMessageList(@Query("type") int type,
                                                       @Query("pageSize") int pageSize,
                                                       @Query("pageIndex") int pageIndex,
                                                       @Query("readStatus") int readStatus,
                                                       @Query("client") int client);

    // 一键已读 所有通知
    @POST("/messages/status/all")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> markAllNotificationAsRead();

    // 改变通知状态
    @PUT("/messages/status")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> changeMessageStatus(@Body MessageStatusBean bean);

    // 删除通知
    @POST("/messages/delete")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> deleteMessage(@Body HashMap<String, Object> map);

    //埋点
    @POST("/statistics/function_data")
    Flowable<Response<NobodyConverterFactory.NoBodyEntity>> uploadPageStatistics(@Body HashMap<String, Object> map);

}
