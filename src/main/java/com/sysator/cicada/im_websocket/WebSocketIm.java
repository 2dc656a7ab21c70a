/*
 * Implements ImOperation by forwarding to the static ImClient websocket client for init, connect,
 * logout, reconnect, status checks, heartbeat and instance clearing. connect adapts ImClient
 * callbacks to ConnectCallback, reporting the session user id on success and then sending a
 * connection message. Token errors map to error code 1 and other errors to -101. onReceiveMessage
 * relays raw strings to the listener that parses them.
 */
package com.sysator.cicada.im_websocket;

import android.content.Context;
import android.text.TextUtils;

import com.sysator.cicada.base.provider.SessionProvider;
import com.sysator.cicada.bean.SendChatMessageBean;
import com.sysator.cicada.utils.LogUtils;
import com.sysator.im_websocket.ImClient;
import com.sysator.imlib.ImOperation;
import com.sysator.imlib.OnParserBeforeReceiveMessageListener;
import com.sysator.imlib.OperationCallback;
import com.sysator.imlib.conn.ConnectCallback;
import com.sysator.imlib.message.ErrorMessage;

public class WebSocketIm implements ImOperation<String> {
    private static final String TAG = "WebSocketIm";

    @Override
    public void init(Context context, String appKey) {
        LogUtils.e("lxd",appKey);
        ImClient.init(context, appKey);
    }

    @Override
    public void connect(String token, final ConnectCallback callback) {
        // The token argument is not passed on; ImClient.connect takes only the callback.
        ImClient.connect(new ImClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                if (callback != null)
                    callback.onError(ErrorMessage.valueOf(1));
            }

            @Override
            public void onMessage(String message) {
                // Messages arriving here are only logged, and an empty one is logged twice.
                if (TextUtils.isEmpty(message))
                    LogUtils.e(TAG, "IM接收消息为空");
                LogUtils.e(TAG, "==" + message);

            }

            @Override
            public void onSuccess(String message) {
                LogUtils.e(TAG, "onMessage message=" + message);
                if (callback != null)
                    callback.onSuccess(SessionProvider.Companion.get().getUserId());
                // The connection message is sent after the callback has reported success.
                ImClient.sendMessage(SendChatMessageBean.CREATOR.getConnectionMessage());
            }

            @Override
            public void onError(String message) {
                if (callback != null)
                    callback.onError(ErrorMessage.valueOf(-101, message));
            }
        });
    }


    @Override
    public void logout(boolean recPushMsg) {
        ImClient.disConnectionSocket();
    }

    @Override
    public void joinChatRoom(String chatRoomId, int defMessageCount, final OperationCallback callback) {

    }

    @Override
    public void quitChatRoom(String chatRoomId, final OperationCallback callback) {

    }


    @Override
    public void onReceiveMessage(final OnParserBeforeReceiveMessageListener<String> listener) {
        // With a null listener no receive listener is registered on ImClient.
        if (listener == null) return;

        ImClient.setOnReceiveMessageListener((message, left) -> {
            // Each raw message and its left count go to the listener unchanged, and false is
            // returned.
            listener.onReceived(message, left);
            return false;
        });
    }

    @Override
    public void reConnectionWebsoket() throws Exception {
        ImClient.reConnectionWebsoket();
    }

    @Override
    public boolean isNullReconnectionWebsocket() {
        return ImClient.isNullReconnectionWebsocket();
    }

    @Override
    public boolean isCloseConnectionWebsocket() {
        return ImClient.isCloseConnectionWebsocket();
    }

    @Override
    public void sendHeartPackage() {
        try {
            // The heartbeat is a ping message; send failures are printed, not rethrown.
            ImClient.sendMessage(SendChatMessageBean.CREATOR.getPingMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearInstance() {
        ImClient.clearInstance();
    }
}
