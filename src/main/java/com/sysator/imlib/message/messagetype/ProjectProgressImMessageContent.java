/*
 * Project-progress payload that extends ImMessageContent without a type argument, so its inherited
 * info is typed only as BeanInfo. It keeps its own body name, body text, sender id and time at top
 * level instead of inside info.
 */
package com.sysator.imlib.message.messagetype;

public class ProjectProgressImMessageContent extends ImMessageContent {

    private String BodyName;
    private String Body;
    private String send_user_id;
    private String time;

    public String getSend_user_id() {
        return send_user_id;
    }

    public void setSend_user_id(String send_user_id) {
        this.send_user_id = send_user_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        Body = body;
    }

    public String getBodyName() {
        return BodyName;
    }

    public void setBodyName(String bodyName) {
        BodyName = bodyName;
    }
}
