/*
 * Holds one message as a flat bean: an int content type, a message id, a target id and a client
 * type string, plus a nested InfoBean with the sender's details, text content and time. Every
 * field is read and written only through plain getters and setters that do no checks, so any field
 * may be left null, zero or false. toString prints the top-level fields, and because InfoBean
 * defines no toString of its own, the info part shows only Object's default class-and-hash form.
 */
package com.sysator.imlib.message;

/**
 * 消息基类
 */

public class BaseImMessage {
    @Override
    public String toString() {
        return "BaseImMessage{" +
                "ContentType=" + ContentType +
                ", info=" + info +
                ", MsgID='" + MsgID + '\'' +
                ", target_id='" + target_id + '\'' +
                ", ClientType='" + ClientType + '\'' +
                "}";
    }

    private int ContentType;
    private InfoBean info;
    private String MsgID;
    private String target_id;
    private String ClientType;

    public String getClientType() {
        return ClientType;
    }

    public void setClientType(String clientType) {
        ClientType = clientType;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public int getContentType() {
        return ContentType;
    }

    public void setContentType(int contentType) {
        ContentType = contentType;
    }

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public String getMsgID() {
        return MsgID;
    }

    public void setMsgID(String msgId) {
        MsgID = msgId;
    }

    /**
     * Sender and payload details nested under info. Unlike BeanInfo, its time is a double, its
     * content is a plain string, and it has no colour flag or WorkForce field, so the two types
     * cannot be used in place of each other.
     */
    public static class InfoBean {
        private String extra;
        private String content;
        /**
         * A double rather than a string, so a time value read into this field keeps no text
         * formatting.
         */
        private double time;
        private String send_user_id;
        private String send_user_name;
        private String icon;
        private boolean is_co_work;

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public double getTime() {
            return time;
        }

        public void setTime(double time) {
            this.time = time;
        }

        public String getSend_user_id() {
            return send_user_id;
        }

        public void setSend_user_id(String send_user_id) {
            this.send_user_id = send_user_id;
        }

        public String getSend_user_name() {
            return send_user_name;
        }

        public void setSend_user_name(String send_user_name) {
            this.send_user_name = send_user_name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public boolean isIs_co_work() {
            return is_co_work;
        }

        public void setIs_co_work(boolean is_co_work) {
            this.is_co_work = is_co_work;
        }
    }
}
