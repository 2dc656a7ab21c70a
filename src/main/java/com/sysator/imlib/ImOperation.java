/*
 * Contract that a concrete IM transport fulfils for IMManager. It covers setup with a context and
 * key, connecting with a token, joining and quitting rooms, logout, heartbeat, reconnection and
 * connection-state queries. M is the raw incoming message type handed to the registered listener
 * before parsing.
 */
package com.sysator.imlib;

import android.content.Context;

import com.sysator.imlib.conn.ConnectCallback;

public interface ImOperation<M> {

    void init(Context context, String appkey);

    /**
     * IMManager.clearInstance calls this before dropping the manager instance.
     */
    void clearInstance();

    /**
     * 连接到 IIM 服务器，建立长连接
     */
    void connect(String token, final ConnectCallback connectCallback);

    /**
     * 加入聊天室
     */
    void joinChatRoom(String chatRoomId, int defMessageCount, final OperationCallback operationCallback);

    /**
     * 调用此接口可以退出已加入的聊天室。
     */
    void quitChatRoom(String chatRoomId, OperationCallback operationCallback);


    /**
     * @Description: 接收消息的处理接口
     */
    void onReceiveMessage(OnParserBeforeReceiveMessageListener<M> messageListener);

    /**
     * 断开与所有服务器的连接。
     *
     * @param isReceivePush 是否接收 Push。true，接收；false，不接收。
     */
    void logout(boolean isReceivePush);

    /**
     * @Description: 心跳的封装调用
     */
    void sendHeartPackage();

    /**
     * @Description: 重新连接长连接
     */
    void reConnectionWebsoket() throws Exception;

    /**
     * @Description: 获得之前的连接websoket判定是否为空
     */
    boolean isNullReconnectionWebsocket();

    /**
     * @Description: 判定当前连接是否为结束|或者断开状态
     */
    boolean isCloseConnectionWebsocket();

}
