package com.sysator.imlib.message.messagetype;

/**
 * Any content type without its own class: the raw JSON is kept unparsed.
 */
public class StringImMessageContent extends ImMessageContent {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
