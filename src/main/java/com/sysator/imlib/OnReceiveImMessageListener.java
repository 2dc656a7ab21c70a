/*
 * Receives one incoming message, already parsed into ImMessage, with its count.
 */
package com.sysator.imlib;

import com.sysator.imlib.message.ImMessage;

public interface OnReceiveImMessageListener {

    void onReceived(ImMessage message, int left);

}
