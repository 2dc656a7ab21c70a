/*
 * Receives one unparsed message of type M with a left count.
 */
package com.sysator.imlib;

public interface OnParserBeforeReceiveMessageListener<M> {

    void onReceived(M message, int left);

}
