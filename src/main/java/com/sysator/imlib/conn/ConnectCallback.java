/*
 * Reports a connection's outcome: user id on success, ErrorMessage on failure.
 */
package com.sysator.imlib.conn;

import com.sysator.imlib.message.ErrorMessage;

/**
 * 连接状态回调
 */

public interface ConnectCallback {
    void onSuccess(String userId);
    void onError(ErrorMessage message);
}
