/*
 * Pairs a list of message ID strings with one int status code, so a single status applies to every
 * listed ID.
 */
package com.sysator.cicada.bean;

import java.util.List;

public class MessageStatusBean {
    private List<String> MsgIDs;
    private int MsgStatus;

    public void setMsgIDs(List<String> MsgIDs) {
        this.MsgIDs = MsgIDs;
    }

    public List<String> getMsgIDs() {
        return MsgIDs;
    }

    public void setMsgStatus(int MsgStatus) {
        this.MsgStatus = MsgStatus;
    }

    public int getMsgStatus() {
        return MsgStatus;
    }
}
