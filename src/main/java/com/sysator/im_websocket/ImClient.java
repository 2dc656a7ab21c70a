/*
 * Static facade over a single WebSocket client shared by the whole process. init turns the appkey
 * string into the server URI and must run before connect. connect builds the client once, blocks
 * until the handshake ends, and forwards open, message, close and error events to the caller's
 * callback. Text messages also go to a static receive listener. send, reconnect and the state
 * queries all act on the same client field; closing or clearing nulls it, so the next connect
 * builds a new client.
 */
package com.sysator.im_websocket;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.URI;

import org.java_websocket.handshake.ServerHandshake;

/**
 * Description: 长连接
 */
public class ImClient {

    /**
     * The instance is created once, on first access of SingletonHolder, by class initialization.
     */
    private static class SingletonHolder {
        static ImClient sInstance = new ImClient();
    }

    private static String TAG = "ImClient";

    /**
     * Set only by initClientSet; cleared by clearAllInstance, after which init is needed again
     * before connect.
     */
    private URI allUri = null;

    /**
     * Null until connectServer runs, and reset to null by closeConnect.
     */
    public JWebSocketClient client;

    public static void init(Context context, String appkey) {
        init(context, appkey, true);
    }

    private static void init(Context context, String appKey, boolean isBlockingApp) {
        // A null or empty key is logged and ignored, leaving any earlier URI in place.
        if (TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "appkey is null");
            return;
        }

        SingletonHolder.sInstance.initClientSet(context, appKey);
    }

    public static ImClient connect(final ConnectCallback connectCallback) {
        SingletonHolder.sInstance.connectServer(new ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                if (connectCallback != null) {
                    connectCallback.onSuccess(s);
                }
            }

            @Override
            public void onError(String s) {
                if (connectCallback != null) {
                    connectCallback.onError(s);
                }
            }

            @Override
            public void onMessage(String s) {
                if (connectCallback != null) {
                    connectCallback.onMessage(s);
                }
            }

            @Override
            public void onTokenIncorrect() {
                if (connectCallback != null) {
                    connectCallback.onTokenIncorrect();
                }
            }
        });
        // The instance is returned once connectServer has finished, or at once if a client already
        // existed; it does not show whether the connection is open.
        return SingletonHolder.sInstance;
    }

    /**
     * @Description: 关闭长链接
     */
    public static void disConnectionSocket() {
        // Keeps allUri, so connect can be called again without calling init.
        SingletonHolder.sInstance.closeConnect();
    }

    /**
     * @Description: 重新连接长连接
     */
    public static void reConnectionWebsoket() throws Exception {
        // Does nothing if no client exists; otherwise blocks until the reconnect attempt ends.
        SingletonHolder.sInstance.reConnectionSelfWebsoket();
    }

    /**
     * @Description: 获得之前的连接websoket判定是否为空
     */
    public static boolean isNullReconnectionWebsocket() {
        return SingletonHolder.sInstance.isNullReconnectionSelfWebsocket();
    }

    /**
     * @Description: 判定当前连接是否为结束|或者断开状态
     */
    public static boolean isCloseConnectionWebsocket() {
        // True both when no client exists and when the existing client has reached the closed
        // state.
        return SingletonHolder.sInstance.isCloseReconnectionSelfWebsocket();
    }


    private static OnReceiveMessageListener onReceiveMessageListener;

    public interface OnReceiveMessageListener {
        /**
         * onMessage ignores the return value and always passes 1 as left.
         */
        boolean onReceived(String messageContent, int left);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        onReceiveMessageListener = listener;
    }

    public static void clearInstance() {
        // The listener is dropped before the connection is closed and the URI cleared.
        onReceiveMessageListener = null;
        SingletonHolder.sInstance.clearAllInstance();
    }

    private void clearAllInstance() {
        closeConnect();
        allUri = null;
    }

    private void initClientSet(Context context, String appKey) {
        allUri = URI.create(appKey);
    }

    private void connectServer(final ConnectCallback connectCallback) {
        try {
            // An existing client, open or failed, is reused as it is, so a second connect neither
            // reconnects nor swaps in the new callback; disconnect first or use reconnect instead.
            if (client == null) {
                client = new JWebSocketClient(allUri) {
                    @Override
                    public void onMessage(String message) {
                        // Each message goes to the connect callback first and then to the static
                        // listener.
                        if (connectCallback != null) {
                            connectCallback.onMessage(message);
                        }
                        if (ImClient.onReceiveMessageListener != null) {
                            ImClient.onReceiveMessageListener.onReceived(message, 1);
                        }
                    }

                    @Override
                    public void onOpen(ServerHandshake handshakedata) {
                        super.onOpen(handshakedata);
                        if (connectCallback != null) {
                            connectCallback.onSuccess(handshakedata.getHttpStatusMessage());
                        }
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        super.onClose(code, reason, remote);
                        if (connectCallback != null) {
                            // Both local and remote closes arrive as onError in one string, e.g.
                            // "onClose code=1000,reason=,remote=true".
                            connectCallback.onError("onClose code=" + code + ",reason=" + reason + ",remote=" + remote);
                        }
                    }

                    @Override
                    public void onError(Exception ex) {
                        super.onError(ex);
                        if (connectCallback != null) {
                            connectCallback.onError("onError ex=" + ex.getMessage());
                        }
                    }
                };
                // This blocks the calling thread until the handshake succeeds or fails. Exceptions
                // are logged and reported to the callback, and client stays set even after a failed attempt.
                client.connectBlocking();
            }
        } catch (Exception e) {
            // Catches construction errors and an InterruptedException from connectBlocking,
            // reporting both through onError.
            e.printStackTrace();
            Log.e(TAG, "connect onError ex=" + e.getMessage());
            if (connectCallback != null) {
                connectCallback.onError("connect onError ex=" + e.getMessage());
            }
        }
    }


    /**
     * @Description: 判定当前连接是否为结束|或者断开状态
     */
    private boolean isCloseReconnectionSelfWebsocket() {
        if (client == null) {
            return true;
        } else {
            // A client that is still connecting or still closing is not reported as closed.
            return client.isClosed();
        }
    }


    /**
     * @Description: 获得之前的连接websoket判定是否为空
     */
    private boolean isNullReconnectionSelfWebsocket() {
        return client == null;
    }


    /**
     * @Description: 重新连接长连接
     */
    private void reConnectionSelfWebsoket() throws Exception {
        if (client != null) {
            try {
                // Reuses the same client object, so the callbacks from the first connect keep
                // receiving events.
                client.reconnectBlocking();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // The interrupt is logged and then rethrown to the caller of reConnectionWebsoket.
                throw e;
            }
        }
    }


    /**
     * @Description: 发送websoket消息
     */
    public static void sendMessage(String message) {
        // Null or empty messages are dropped with a log entry and never sent.
        if (TextUtils.isEmpty(message)) {
            Log.e(TAG, "Message sending cannot null ");
            return;
        }
        SingletonHolder.sInstance.send(message);
    }

    private void send(String msg) {
        // Sends only while the client is open and not closing; otherwise the message is logged and
        // dropped, not queued.
        if (client != null && client.isOpen() && !client.isClosing()) {
            client.send(msg);
        } else {
            Log.e(TAG, "send() client error null");
        }
    }

    /**
     * @Description: 关闭websoket连接并清空client
     */
    private void closeConnect() {
        Log.e(TAG, "closeConnect() message=");
        try {
            if (client != null) {
                // The field is cleared in finally even if close throws, so the next connect always
                // builds a new client.
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }

    /**
     * Adds a token-rejection hook on top of the generic success, error and message callbacks.
     */
    public static abstract class ConnectCallback extends ResultCallback<String> {

        public abstract void onTokenIncorrect();

    }

    public static abstract class ResultCallback<T> {

        public abstract void onSuccess(T result);

        public abstract void onError(String errorMsg);

        public abstract void onMessage(String message);

        public static class Result<T> {
            public T t;
        }
    }
}
