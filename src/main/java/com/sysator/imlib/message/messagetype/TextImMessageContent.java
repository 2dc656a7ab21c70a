/*
 * Info carries the message body as one content string, and the evidence-collection card reuses
 * this same Info for its payload.
 */
package com.sysator.imlib.message.messagetype;

/**
 * Text message (content types 0 and 50).
 */
public class TextImMessageContent extends ImMessageContent<TextImMessageContent.Info> {

    public static class Info extends BeanInfo {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
