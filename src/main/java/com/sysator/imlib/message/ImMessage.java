/*
 * Describes one message: its own id, sender and target ids, a client type, an extra string, and an
 * ImMessageContent holding the typed payload. Fields are set only through setters, and nothing
 * here fills in or checks them. ImParser implementations are declared to return this type.
 */
package com.sysator.imlib.message;

import com.sysator.imlib.message.messagetype.ImMessageContent;

/**
 * 消息
 */

public class ImMessage {
    private String ClientType;
    private String extra;
    private String id;
    /**
     * 消息内容
     */
    private ImMessageContent imMessageContent;
    /**
     * 消息发送者id
     */
    private String senderUserId;
    /**
     * 消息接收者，单聊为用户id，群聊为群id
     */
    private String targetId;

    public String getSend_user_id() {
        return send_user_id;
    }

    public void setSend_user_id(String send_user_id) {
        this.send_user_id = send_user_id;
    }

    /**
     * A separate field from senderUserId. Setting one leaves the other unchanged, and toString
     * prints both.
     */
    private String send_user_id;

    public String getClientType() {
        return ClientType;
    }

    public void setClientType(String clientType) {
        ClientType = clientType;
    }

    @Override
    public String toString() {
        return "ImMessage{" +
                "extra='" + extra + '\'' +
                ", senderUserId='" + senderUserId + '\'' +
                ", targetId='" + targetId + '\'' +
                ", id='" + id + '\'' +
                ", ClientType='" + ClientType + '\'' +
                ", send_user_id='" + send_user_id + '\'' +
                ", imMessageContent=" + imMessageContent +
                '}';
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The content is held as a raw ImMessageContent, so the type parameter of its info is lost
     * here. Reading a subclass-specific Info therefore needs a cast.
     */
    public ImMessageContent getImMessageContent() {
        return imMessageContent;
    }

    public void setImMessageContent(ImMessageContent imMessageContent) {
        this.imMessageContent = imMessageContent;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }
}
