/*
 * Reimbursement payload that binds ImMessageContent's type parameter to its nested Info. The
 * message's info therefore carries the shared BeanInfo sender fields plus a ContentBean. That bean
 * holds an id, a lawyer name, an address and an appointment time.
 */
package com.sysator.imlib.message.messagetype;

public class ReimbursementImMessageContent extends ImMessageContent<ReimbursementImMessageContent.Info> {

    /**
     * Adds a nested content object to the shared BeanInfo fields. getInfo on this class returns
     * this Info type without a cast.
     */
    public static class Info extends BeanInfo {

        private Info.ContentBean content;

        public Info.ContentBean getContent() {
            return content;
        }

        public void setContent(Info.ContentBean content) {
            this.content = content;
        }

        public static class ContentBean {

            private String Id;
            private String LawyerName;
            private String Address;
            /**
             * Held as plain text. No date format is parsed or checked here.
             */
            private String AppointmentTime;

            public String getId() {
                return Id;
            }

            public void setId(String id) {
                Id = id;
            }

            public String getLawyerName() {
                return LawyerName;
            }

            public void setLawyerName(String lawyerName) {
                LawyerName = lawyerName;
            }

            public String getAddress() {
                return Address;
            }

            public void setAddress(String address) {
                Address = address;
            }

            public String getAppointmentTime() {
                return AppointmentTime;
            }

            public void setAppointmentTime(String appointmentTime) {
                AppointmentTime = appointmentTime;
            }
        }
    }
}
