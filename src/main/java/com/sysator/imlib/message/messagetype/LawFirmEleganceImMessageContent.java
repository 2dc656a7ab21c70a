/*
 * The card's payload is an Info whose content holds a Name string and a Logo string. Every member
 * is a plain getter or setter with no checks.
 */
package com.sysator.imlib.message.messagetype;

/**
 * Law firm profile card (content type 2).
 */
public class LawFirmEleganceImMessageContent extends ImMessageContent<LawFirmEleganceImMessageContent.Info> {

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
             * Both fields start as null and stay null until their setters run.
             */
            private String Name;
            private String Logo;

            public String getName() {
                return Name;
            }

            public void setName(String name) {
                Name = name;
            }

            public String getLogo() {
                return Logo;
            }

            public void setLogo(String logo) {
                Logo = logo;
            }
        }
    }
}
