/*
 * Singleton facade over IMManager that sets up and connects the websocket IM client and keeps the
 * user joined to chat rooms. initIm configures the client only in the app's main process and
 * records success in initImOk, so later calls return early unless forced. addRoom joins a room
 * through JoinOrOutChatRoom. A failed join forces an IM reconnect and retries with a per-room
 * attempt count, and a successful join schedules a fresh first-attempt join through
 * StageThreadManager. The remaining methods forward reconnect, status, logout and heartbeat calls
 * to IMManager.
 */
package com.sysator.cicada.im_websocket;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.sysator.cicada.bean.JoinChatRoomBean;
import com.sysator.cicada.im_websocket.service.JoinOrOutChatRoom;
import com.sysator.cicada.lawcase.stage.StageThreadManager;
import com.sysator.cicada.utils.LogUtils;
import com.sysator.imlib.IMManager;
import com.sysator.imlib.OperationCallback;
import com.sysator.imlib.conn.ConnectCallback;
import com.sysator.imlib.message.ErrorMessage;

import io.reactivex.subscribers.DisposableSubscriber;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class IMHelper {
    private String TAG = "IMHelper";

    /**
     * Volatile so that, under double-checked locking, other threads see a fully constructed
     * instance.
     */
    private static volatile IMHelper mInstance;
    //用户是否成功连接上im
    private boolean initImOk;

    private IMHelper() {
    }

    public static IMHelper getInstance() {
        if (mInstance == null) {
            synchronized (IMHelper.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and acquiring the lock.
                if (null == mInstance) {
                    mInstance = new IMHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 初始化Im sdk
     *
     * @param context an instance of Context
     */
    public void initIm(Context context) {
        this.initIm(context, false);
    }

    public void initIm(Context context, boolean forcedInit) {
        this.initIm(context, forcedInit, null);
    }

    /**
     * Resets IMManager and this singleton, so the next getInstance builds a helper with initImOk
     * false and empty room counts.
     */
    public void clearInstance() {
        IMManager.getInstance().clearInstance();
        mInstance = null;
    }


    /**
     * 初始化Im sdk
     *
     * @param context an instance of Context
     */
    public void initIm(Context context, boolean forcedInit, ConnectCallback connectCallback) {
        // Once a connection has succeeded, setup is skipped unless forced; the join retry path
        // forces it to rebuild the connection.
        if (initImOk && !forcedInit) {
            return;
        }
        Context myContext = context;
        ActivityManager manager = (ActivityManager) myContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the process whose name equals the package name sets up the client; if none matches,
        // nothing is initialised and connectCallback is never invoked.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (TextUtils.equals(myContext.getPackageName(), process.processName)) {
                // The websocket operation and parser must be installed before init and connect;
                // connect passes a null token.
                IMManager.getInstance().imOperation(new WebSocketIm())
                        .imParser(new WebSocketImParser())
                        .init(myContext, "wss://im.example/ws");
                IMManager.getInstance().connect(null, new ConnectCallback() {
                    @Override
                    public void onSuccess(String userId) {
                        initImOk = true;
                        LogUtils.e(TAG, "webSocket连接成功  userId=" + userId);
                        // The receive listener is registered only after a successful connect.
                        IMManager.getInstance().setOnReceiveMessageListener(new IMReceive(context));
                        if (connectCallback != null) {
                            connectCallback.onSuccess(userId);
                        }
                    }

                    @Override
                    public void onError(ErrorMessage errorMessage) {
                        // Recording failure lets the next non-forced initIm try again.
                        initImOk = false;
                        LogUtils.e(TAG, "webSocket连接失败  errorMessage=" + errorMessage.getMessage());
                        if (connectCallback != null) {
                            connectCallback.onError(errorMessage);
                        }
                    }
                });
            }
        }
    }

    /**
     * 判断是否重连，如果重连就重连
     */
    public void reConnectionWebsocket() throws Exception {
        IMManager.getInstance().reConnectionWebsocket();
    }

    /**
     * 判断连接对象是否为空
     */
    public boolean isNullConnectionWebsocket() {
        return IMManager.getInstance().isNullReconnectionWebsocket();
    }


    /**
     * 判断是否连接是否关闭
     */
    public boolean isCloseConnectionWebsocket() {
        return IMManager.getInstance().isCloseConnectionWebsocket();
    }

    /**
     * add room
     *
     * @param context  context
     * @param roomId
     * @param callback
     */
    public void addRoom(Context context, String roomId, OperationCallback callback) {
        addRoom(context, roomId, true, callback);
    }

    public void addRoom(Context context, String roomId) {
        addRoom(context, roomId, null);
    }

    /**
     * Number of join attempts in the latest retry round. Each room keeps its own count, which is
     * reset by a call for that room that passes first=true.
     */
    int connCount;

    /**
     * Attempt counts keyed by room id; an absent entry counts as zero.
     */
    private final Map<String, Integer> roomConnCounts = new HashMap<>();

    /**
     * Synchronized so concurrent joins and retries update roomConnCounts and connCount
     * consistently. Example: a first call stores 0 then 1, and each failed retry with first=false
     * adds one, so attempts 1 through 5 retry and attempt 6 reports the retry limit.
     */
    private synchronized void addRoom(final Context context, final String roomId, boolean first, OperationCallback callback) {
        if (first) {
            roomConnCounts.put(roomId, 0);
        }
        Integer roomCount = roomConnCounts.get(roomId);
        connCount = (roomCount == null ? 0 : roomCount) + 1;
        roomConnCounts.put(roomId, connCount);
        // The attempt number is captured per call because connCount is shared by all rooms and may
        // change before the callback runs.
        final int attempt = connCount;
        JoinOrOutChatRoom joinOrOutChatRoom = new JoinOrOutChatRoom();
        joinOrOutChatRoom.joinChatRoom(roomId, new DisposableSubscriber<JoinChatRoomBean>() {
            @Override
            public void onNext(JoinChatRoomBean joinChatRoomBean) {
                try {
                    // A missing status is handled as a failed join.
                    if (joinChatRoomBean == null || TextUtils.isEmpty(joinChatRoomBean.getStatus())) {
                        joinError(joinChatRoomBean.getMsg());
                    } else {
                        // A status containing "success" counts as joined.
                        if (Objects.requireNonNull(joinChatRoomBean.getStatus()).contains("success")) {
                            // On success the callback runs, then a rejoin with first=true is
                            // scheduled with delay 3600. That resets this room's count and repeats
                            // after every successful join.
                            LogUtils.e(TAG, "加入房间成功---->" + roomId);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            //定时刷新房间防止掉线
                            StageThreadManager.getInstance().start(() -> IMHelper.this.addRoom(context, roomId, true, callback), 3600);
                        } else {
                            joinError(joinChatRoomBean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * 加房间失败
             * @param msg
             */
            private void joinError(String msg) {
                try {
                    LogUtils.e(TAG, "加入房间失败---->" + roomId + "--->" + msg);
                    // While attempt is below 6, IM is forcibly reinitialised and the join is
                    // repeated with first=false whether the reconnect succeeds or fails, so each
                    // round adds one attempt.
                    if (attempt < 6) {
                        LogUtils.e(TAG, "重新连接im-->" + attempt);
                        initIm(context, true, new ConnectCallback() {
                            @Override
                            public void onSuccess(String userId) {
                                addRoom(context, roomId, false, callback);
                            }

                            @Override
                            public void onError(ErrorMessage errorMessage) {
                                addRoom(context, roomId, false, callback);
                            }
                        });

                    } else {
                        // After the sixth failed attempt the callback gets error code 10 and no
                        // further retry is made.
                        LogUtils.e(TAG, "重连超过最大次数！");
                        if (callback != null) {
                            callback.onError(ErrorMessage.valueOf(10, "重连超过最大次数"));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable t) {
                // Transport errors take the same retry path as a rejected join.
                joinError(t.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * quit room
     *
     * @param roomId
     */
    public void exitRoom(final String roomId) {
    }

    /**
     * 断开socket连接
     */
    public void exitIm() {
        IMManager.getInstance().logout();
    }

    /**
     * 发送心跳
     */
    public void sendHeartPackage() {
        IMManager.getInstance().sendHeartPackage();
    }

}
