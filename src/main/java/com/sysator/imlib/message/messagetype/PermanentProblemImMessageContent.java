/*
 * The card's payload is an Info whose content holds a single Title string, read and written
 * through plain accessors.
 */
package com.sysator.imlib.message.messagetype;

/**
 * Common-question card (content type 3).
 */
public class PermanentProblemImMessageContent extends ImMessageContent<PermanentProblemImMessageContent.Info> {

    public static class Info extends BeanInfo {

        private ContentBean content;

        public ContentBean getContent() {
            return content;
        }

        public void setContent(ContentBean content) {
            this.content = content;
        }

        public static class ContentBean {
            /**
             * Null until setTitle is called.
             */
            private String Title;

            public String getTitle() {
                return Title;
            }

            public void setTitle(String title) {
                Title = title;
            }
        }
    }
}
