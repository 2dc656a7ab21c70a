package com.sysator.im_websocket;

import android.util.Log;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The IM socket; subclasses handle the received messages. The connection events are only logged here.
 */
public abstract class JWebSocketClient extends WebSocketClient {
    private static final String TAG = "JWebSocketClient";

    /** The IM host: the system property cicada.im.url (as the API's cicada.api.baseUrl), else the given address. */
    public JWebSocketClient(URI serverUri) {
        super(URI.create(System.getProperty("cicada.im.url", serverUri.toString())));
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.e(TAG, "onOpen()");
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.e(TAG, "onClose() code=" + code + ", reason=" + reason);
    }

    @Override
    public void onError(Exception ex) {
        Log.e(TAG, "onError()", ex);
    }
}
