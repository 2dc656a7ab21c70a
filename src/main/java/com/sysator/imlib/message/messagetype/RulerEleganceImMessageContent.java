/*
 * Payload that binds ImMessageContent's type parameter to its nested Info. The message's info
 * carries the shared BeanInfo sender fields plus a ContentBean with a head image, lawyer id,
 * lawyer name and case id.
 */
package com.sysator.imlib.message.messagetype;

public class RulerEleganceImMessageContent extends ImMessageContent<RulerEleganceImMessageContent.Info> {

    public static class Info extends BeanInfo {

        /**
         * This field is package-private, unlike the private fields elsewhere. Classes in this
         * package can read or set it directly, bypassing the accessors.
         */
        ContentBean content;

        public ContentBean getContent() {
            return content;
        }

        public void setContent(ContentBean content) {
            this.content = content;
        }

        /**
         * All four values are plain strings with no validation, so any of them may be null.
         */
        public static class ContentBean {
            private String HeadImage;
            private String LawyerId;
            private String LawyerName;
            private String CaseId;


            public String getHeadImage() {
                return HeadImage;
            }

            public void setHeadImage(String headImage) {
                this.HeadImage = headImage;
            }

            public String getLawyerId() {
                return LawyerId;
            }

            public void setLawyerId(String lawyerId) {
                this.LawyerId = lawyerId;
            }

            public String getLawyerName() {
                return LawyerName;
            }

            public void setLawyerName(String lawyerName) {
                this.LawyerName = lawyerName;
            }

            public String getCaseId() {
                return CaseId;
            }

            public void setCaseId(String caseId) {
                this.CaseId = caseId;
            }
        }
    }
}
