/*
 * Process-wide facade that hands IM work to a pluggable ImOperation and turns raw incoming
 * messages into ImMessage through an ImParser. Set both with the chainable imOperation and
 * imParser calls before init, connect or setOnReceiveMessageListener. While no operation is set,
 * each action returns without doing anything, and both state queries return true.
 * setOnReceiveMessageListener registers a wrapper with the operation that parses each raw message
 * and passes it to the stored listener.
 */
package com.sysator.imlib;

import android.content.Context;

import com.sysator.imlib.conn.ConnectCallback;
import com.sysator.imlib.parser.ImParser;

public class IMManager {

    /**
     * Double-checked locking; the volatile field means a thread that sees a non-null instance also
     * sees it fully built.
     */
    public static IMManager getInstance() {
        if (mInstance == null) {
            synchronized (IMManager.class) {
                if (mInstance == null) {
                    mInstance = new IMManager();
                }
            }
        }
        return mInstance;
    }

    public void clearInstance() {
        if (null != mImOperation) {
            mImOperation.clearInstance();
        }
        // After this, getInstance makes a new manager with no operation, parser or listener, so
        // all of them must be set again.
        mInstance = null;
    }

    public IMManager imOperation(ImOperation imOperation) {
        mImOperation = imOperation;
        // Returns mInstance rather than this, so chaining on a manager held from before
        // clearInstance gives null or a different manager.
        return mInstance;
    }

    public IMManager imParser(ImParser imParser) {
        mImParser = imParser;
        return mInstance;
    }

    public void init(Context context, String appkey) {
        if (null == mImOperation) {
            return;
        }
        // The operation receives the application context, not the context the caller passed in.
        mImOperation.init(context.getApplicationContext(), appkey);
    }

    /**
     * 连接到 IM 服务器，建立长连接
     */
    public void connect(String token, final ConnectCallback connectCallback) {
        if (null == mImOperation) {
            return;
        }
        mImOperation.connect(token, connectCallback);
    }

    /**
     * 加入聊天室
     */
    public synchronized void joinChatRoom(String chatRoomId, int defMessageCount, final OperationCallback operationCallback) {
        if (null == mImOperation) {
            return;
        }

        // synchronized makes join and quit calls on this manager run one at a time.
        mImOperation.joinChatRoom(chatRoomId, defMessageCount, operationCallback);

    }

    /**
     * 调用此接口可以退出已加入的聊天室。
     */
    public synchronized void quitChatRoom(final String chatRoomId, final OperationCallback operationCallback) {
        if (null == mImOperation) {
            return;
        }

        mImOperation.quitChatRoom(chatRoomId, operationCallback);
    }


    public void setOnReceiveMessageListener(final OnReceiveImMessageListener listener) {
        mOnReceiveImMessageListener = listener;
        // Registration happens at once, so the operation and parser must already be set; setting
        // them afterwards does not register a wrapper.
        onReceived();
    }

    private void onReceived() {
        if (null == mImOperation) {
            return;
        }

        if (null == mImParser) {
            return;
        }

        mImOperation.onReceiveMessage(new OnParserBeforeReceiveMessageListener() {
            @Override
            public void onReceived(Object messageContent, int left) {
                // The wrapper reads the listener field when each message arrives, so a later
                // listener replaces the target of earlier wrappers too.
                mOnReceiveImMessageListener.onReceived(mImParser.parser(messageContent), left);
            }
        });
    }


    /**
     * 断开与服务器的连接。
     */
    public void logout() {
        if (null == mImOperation) {
            return;
        }

        // Always passes false, so push delivery is not kept after logout.
        mImOperation.logout(false);
    }

    /**
     * @Description: 重新连接长连接
     */
    public void reConnectionWebsocket() throws Exception {
        if (null == mImOperation) {
            return;
        }
        mImOperation.reConnectionWebsoket();
    }


    /**
     * @Description: 获得之前的连接websoket判定是否为空
     */
    public boolean isNullReconnectionWebsocket() {
        if (null == mImOperation) {
            // With no operation set, the connection is reported as absent.
            return true;
        }
        return mImOperation.isNullReconnectionWebsocket();
    }


    /**
     * @Description: 判定当前连接是否为结束|或者断开状态
     */
    public boolean isCloseConnectionWebsocket() {
        if (null == mImOperation) {
            return true;
        }
        return mImOperation.isCloseConnectionWebsocket();
    }


    public void sendHeartPackage() {
        if (null == mImOperation) {
            return;
        }

        // One heartbeat per call; nothing here schedules repeated calls.
        mImOperation.sendHeartPackage();

    }


    private static volatile IMManager mInstance;
    private ImOperation mImOperation;
    private ImParser mImParser;
    private OnReceiveImMessageListener mOnReceiveImMessageListener;

    private IMManager() {
    }
}
