/*
 * Message payload shell: a content type code, a talk type code, and an info object whose type T
 * must extend BeanInfo, so every payload's info carries the shared sender fields. Subclasses fix T
 * to their own Info class.
 */
package com.sysator.imlib.message.messagetype;

/**
 * 消息内容
 */

public class ImMessageContent<T extends BeanInfo> {

    private int ContentType;
    private T info;
    private int talk_type;


    public T getInfo() {
        return info;
    }

    public void setInfo(T info) {
        this.info = info;
    }

    public int getContentType() {
        return ContentType;
    }

    public void setContentType(int contentType) {
        ContentType = contentType;
    }

    public int getTalk_type() {
        return talk_type;
    }

    public void setTalk_type(int talk_type) {
        this.talk_type = talk_type;
    }

    @Override
    public String toString() {
        return "ImMessageContent{" +
                "ContentType=" + ContentType +
                ", talk_type=" + talk_type +
                ", info=" + info +
                '}';
    }
}
